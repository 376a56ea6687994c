package lcsb.mapviewer.persist.dao.graph;

/** Result row of the 1-hop neighborhood query: one other participant of one shared reaction. */
public class GraphNeighborRow {
  private final int elementId;
  private final String nodeTypeDb;
  private final int reactionId;
  private final String reactionTypeDb;
  /**
   * The queried element's own role in the reaction, not the neighbor's.
   */
  private final String queriedNodeTypeDb;

  public GraphNeighborRow(
      final int elementId,
      final String nodeTypeDb,
      final int reactionId,
      final String reactionTypeDb,
      final String queriedNodeTypeDb) {
    this.elementId = elementId;
    this.nodeTypeDb = nodeTypeDb;
    this.reactionId = reactionId;
    this.reactionTypeDb = reactionTypeDb;
    this.queriedNodeTypeDb = queriedNodeTypeDb;
  }

  public int getElementId() {
    return elementId;
  }

  public String getNodeTypeDb() {
    return nodeTypeDb;
  }

  public int getReactionId() {
    return reactionId;
  }

  public String getReactionTypeDb() {
    return reactionTypeDb;
  }

  public String getQueriedNodeTypeDb() {
    return queriedNodeTypeDb;
  }
}
