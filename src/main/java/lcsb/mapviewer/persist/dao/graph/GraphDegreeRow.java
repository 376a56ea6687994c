/*
 * Immutable pair of an element id and the number of distinct reactions it takes part in, as built
 * by GraphDao.getDegrees.
 */
package lcsb.mapviewer.persist.dao.graph;

/** Result row of the element degree query. */
public class GraphDegreeRow {
  private final int elementId;
  private final long degree;

  public GraphDegreeRow(final int elementId, final long degree) {
    this.elementId = elementId;
    this.degree = degree;
  }

  public int getElementId() {
    return elementId;
  }

  public long getDegree() {
    return degree;
  }
}
