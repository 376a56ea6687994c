/*
 * Immutable holder set once through the constructor, pairing a reaction with one of its
 * participants. The type fields are plain strings such as STATE_TRANSITION or REACTANT_NODE, and a
 * reaction with three participants yields three rows sharing reactionId.
 */
package lcsb.mapviewer.persist.dao.graph;

/** Result row of the reactions-for-elements query: one participant of one reaction. */
public class GraphReactionRow {
  private final int reactionId;
  private final String reactionTypeDb;
  private final int elementId;
  private final String nodeTypeDb;

  public GraphReactionRow(
      final int reactionId, final String reactionTypeDb, final int elementId, final String nodeTypeDb) {
    this.reactionId = reactionId;
    this.reactionTypeDb = reactionTypeDb;
    this.elementId = elementId;
    this.nodeTypeDb = nodeTypeDb;
  }

  public int getReactionId() {
    return reactionId;
  }

  public String getReactionTypeDb() {
    return reactionTypeDb;
  }

  public int getElementId() {
    return elementId;
  }

  public String getNodeTypeDb() {
    return nodeTypeDb;
  }
}
