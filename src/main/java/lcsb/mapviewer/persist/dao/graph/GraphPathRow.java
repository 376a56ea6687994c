package lcsb.mapviewer.persist.dao.graph;

import java.util.List;

/** Result row of the path query: the reactions of one path and the elements they link. */
public class GraphPathRow {
  private final List<Integer> reactionPath;
  /**
   * Always one longer than reactionPath: it starts at the source and ends at the target.
   */
  private final List<Integer> elementPath;

  public GraphPathRow(final List<Integer> reactionPath, final List<Integer> elementPath) {
    this.reactionPath = reactionPath;
    this.elementPath = elementPath;
  }

  public List<Integer> getReactionPath() {
    return reactionPath;
  }

  public List<Integer> getElementPath() {
    return elementPath;
  }
}
