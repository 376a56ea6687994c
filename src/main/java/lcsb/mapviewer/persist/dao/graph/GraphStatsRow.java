package lcsb.mapviewer.persist.dao.graph;

/** Result row of the project stats query. */
public class GraphStatsRow {
  /**
   * Excludes compartments, pathways and untyped elements.
   */
  private final long speciesCount;
  private final long compartmentCount;
  private final long reactionCount;
  /**
   * Includes diagrams with no elements or reactions.
   */
  private final long diagramCount;

  public GraphStatsRow(
      final long speciesCount,
      final long compartmentCount,
      final long reactionCount,
      final long diagramCount) {
    this.speciesCount = speciesCount;
    this.compartmentCount = compartmentCount;
    this.reactionCount = reactionCount;
    this.diagramCount = diagramCount;
  }

  public long getSpeciesCount() {
    return speciesCount;
  }

  public long getCompartmentCount() {
    return compartmentCount;
  }

  public long getReactionCount() {
    return reactionCount;
  }

  public long getDiagramCount() {
    return diagramCount;
  }
}
