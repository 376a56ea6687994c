/*
 * Immutable holder for one diagram's id, name, species count and reaction count, built per result
 * row by GraphDao.getStatsPerDiagram; species leave out compartment and pathway elements, and both
 * counts are of distinct ids.
 */
package lcsb.mapviewer.persist.dao.graph;

/** A single row from the stats-per-diagram query. */
public class GraphDiagramStatsRow {
  private final int diagramId;
  private final String name;
  private final long speciesCount;
  private final long reactionCount;

  public GraphDiagramStatsRow(
      final int diagramId, final String name, final long speciesCount, final long reactionCount) {
    this.diagramId = diagramId;
    this.name = name;
    this.speciesCount = speciesCount;
    this.reactionCount = reactionCount;
  }

  public int getDiagramId() {
    return diagramId;
  }

  public String getName() {
    return name;
  }

  public long getSpeciesCount() {
    return speciesCount;
  }

  public long getReactionCount() {
    return reactionCount;
  }
}
