/*
 * Spring test of GraphDao's queries on one small fixture graph. @Transactional on the class wraps
 * each test, including the @BeforeEach write, in a transaction that is rolled back afterwards, so
 * every case sees the same rows. Most cases map rows to strings or id sets and compare whole sets,
 * so order is checked only where a list is asserted.
 */
package lcsb.mapviewer.persist.dao.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lcsb.mapviewer.persist.DbUtils;
import lcsb.mapviewer.persist.Example;
import lcsb.mapviewer.persist.PersistenceConfiguration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.annotation.Transactional;

/**
 * GraphDao on PostgreSQL over graph-fixture.sql, written and rolled back in each test's
 * transaction: A 9111 -R1 9121-> B 9112 -R2 9122-> C 9113 in diagram 9101 of graph-p1.
 */
@SpringJUnitConfig(PersistenceConfiguration.class)
@Transactional
class GraphDaoTest {

  private static final String PROJECT = "graph-p1";

  @Autowired private GraphDao graphDao;

  @Autowired private DbUtils dbUtils;

  @BeforeEach
  void writeGraph() throws Exception {
    Example.writeGraph(dbUtils);
  }

  @Test
  void neighborRowsGiveQueriedElementsOwnRole() {
    // 9112 is the product of 9121 and the reactant of 9122, so each neighbor carries its own role
    // while the last field gives 9112's role in that reaction.
    final Set<String> rows = graphDao.getNeighborRows(PROJECT, 9112).stream()
        .map(r -> r.getElementId() + " " + r.getNodeTypeDb() + " " + r.getReactionId() + " "
            + r.getReactionTypeDb() + " " + r.getQueriedNodeTypeDb())
        .collect(Collectors.toSet());
    assertEquals(Set.of(
        "9111 REACTANT_NODE 9121 STATE_TRANSITION PRODUCT_NODE",
        "9113 PRODUCT_NODE 9122 TRANSPORT REACTANT_NODE"), rows);
  }

  @Test
  void reactionsForElementsGiveAllParticipants() {
    final Set<String> rows = graphDao.getReactionsForElements(PROJECT, List.of(9111)).stream()
        .map(r -> r.getReactionId() + " " + r.getReactionTypeDb() + " " + r.getElementId() + " "
            + r.getNodeTypeDb())
        .collect(Collectors.toSet());
    assertEquals(Set.of(
        "9121 STATE_TRANSITION 9111 REACTANT_NODE",
        "9121 STATE_TRANSITION 9112 PRODUCT_NODE"), rows);
    // An empty id list gives an empty result rather than an error.
    assertTrue(graphDao.getReactionsForElements(PROJECT, List.of()).isEmpty());
  }

  @Test
  void degreesCountReactionsWithTopNAndDiagramFilter() {
    final List<GraphDegreeRow> all = graphDao.getDegrees(PROJECT, 10, null);
    assertEquals(Set.of(9111, 9112, 9113),
        all.stream().map(GraphDegreeRow::getElementId).collect(Collectors.toSet()));

    // With a limit of 1 only the highest degree is kept: 9112 joins both reactions, giving degree
    // 2, while 9111 and 9113 have 1 each.
    final List<GraphDegreeRow> top = graphDao.getDegrees(PROJECT, 1, null);
    assertEquals(1, top.size());
    assertEquals(9112, top.get(0).getElementId());
    assertEquals(2, top.get(0).getDegree());

    // Diagram 9102 holds no elements, so filtering to it leaves no rows, while null above applied
    // no diagram filter.
    assertTrue(graphDao.getDegrees(PROJECT, 10, List.of(9102)).isEmpty());
  }

  @Test
  void sourceDisconnectedAndPhenotypeElements() {
    assertEquals(List.of(9111), graphDao.getSourceElementIds(PROJECT, null));
    // The complex member 9116 takes part in no reaction but is left out.
    assertEquals(Set.of(9114, 9115, 9117),
        new HashSet<>(graphDao.getDisconnectedElementIds(PROJECT, null)));
    assertEquals(List.of(9113), graphDao.getPhenotypeElementIds(PROJECT, null));
  }

  @Test
  void statsTypeCountsAndStatsPerDiagram() {
    // Six species against the three that take part in reactions, so unconnected species count too,
    // and the two diagrams include 9102, which holds nothing.
    final GraphStatsRow stats = graphDao.getStats(PROJECT);
    assertEquals(List.of(6L, 1L, 2L, 2L), List.of(stats.getSpeciesCount(),
        stats.getCompartmentCount(), stats.getReactionCount(), stats.getDiagramCount()));

    assertEquals(Map.of("STATE_TRANSITION", 1L, "TRANSPORT", 1L),
        graphDao.getReactionTypeCounts(PROJECT));

    // The per-diagram rows come in this order, and the empty diagram 9102 still gets a row with
    // zero counts.
    assertEquals(List.of("9101 main 6 2", "9102 empty 0 0"),
        graphDao.getStatsPerDiagram(PROJECT).stream()
            .map(r -> r.getDiagramId() + " " + r.getName() + " " + r.getSpeciesCount() + " "
                + r.getReactionCount())
            .collect(Collectors.toList()));
  }

  @Test
  void pathsFollowReactionsUpToMaxDepth() {
    final List<GraphPathRow> paths = graphDao.getPaths(PROJECT, List.of(9111), List.of(9113), 3);
    // The only path from A to C uses both reactions, so it has 2 reaction ids and 3 element ids. A
    // maximum depth of 1 cuts off this two-reaction path, so the depth counts reactions.
    assertEquals(1, paths.size());
    assertEquals(List.of(9121, 9122), paths.get(0).getReactionPath());
    assertEquals(List.of(9111, 9112, 9113), paths.get(0).getElementPath());

    assertTrue(graphDao.getPaths(PROJECT, List.of(9111), List.of(9113), 1).isEmpty());
  }
}
