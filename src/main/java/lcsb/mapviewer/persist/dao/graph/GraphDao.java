/*
 * Runs read-only native SQL over reaction nodes, reactions, elements, diagrams (model_data_table)
 * and projects to answer graph questions about one project, identified by its textual project_id.
 * Every query joins through to project_table, so results are limited to that project, and several
 * also accept an optional list of diagram ids that adds an m.id IN filter. Rows arrive as untyped
 * Object[] or bare values and are turned into small row objects or integer lists, with numeric
 * columns cast through Number so both int and long values convert. Most queries use the Hibernate
 * session from DbUtils; getPaths instead uses raw JDBC to bind PostgreSQL arrays for a recursive
 * path search and refuses other dialects.
 */
package lcsb.mapviewer.persist.dao.graph;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lcsb.mapviewer.common.exception.NotImplementedException;
import lcsb.mapviewer.persist.DbUtils;

import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * DAO for graph traversal and statistics queries.
 *
 * <p>Uses native SQL (via Hibernate createNativeQuery or doReturningWork) on the
 * reaction_node_table / reaction_table / element_table schema.
 */
@Repository
public class GraphDao {

  private final DbUtils dbUtils;

  @Autowired
  public GraphDao(final DbUtils dbUtils) {
    this.dbUtils = dbUtils;
  }

  /** Unwrap a PostgreSQL integer[] JDBC result to Integer[]. */
  private static Integer[] toIntegerArray(final Object obj) {
    // Accepts either an already unwrapped Integer[] or a java.sql.Array whose getArray result is
    // cast to Integer[]; a SQLException from getArray is rethrown as an unchecked
    // IllegalStateException.
    if (obj instanceof Integer[]) {
      return (Integer[]) obj;
    }
    try {
      return (Integer[]) ((Array) obj).getArray();
    } catch (final SQLException e) {
      throw new IllegalStateException("Failed to unwrap path array from PostgreSQL result", e);
    }
  }

  /**
   * Returns the 1-hop neighborhood of an element: the connected species and the linking reactions.
   */
  public List<GraphNeighborRow> getNeighborRows(final String projectId, final Integer elementId) {
    // rn1 holds the queried element's node rows and rn2 every other node of the same reaction, so
    // each row pairs the element with one co-participant: neighbour id, neighbour node type,
    // reaction id, reaction type, then the queried element's own node type. There is one row per
    // pair of node rows, so a neighbour that shares two reactions appears twice, once for each
    // reaction.
    final String sql =
        "SELECT rn2.element_id, rn2.node_type_db, r.id, r.reaction_type_db, rn1.node_type_db "
            + "FROM reaction_node_table rn1 "
            + "JOIN reaction_table r        ON r.id = rn1.reaction_id "
            + "JOIN model_data_table m      ON m.id = r.model_id "
            + "JOIN project_table pt        ON pt.id = m.project_id "
            + "JOIN reaction_node_table rn2 ON rn2.reaction_id = r.id "
            + "WHERE rn1.element_id  = :elementId "
            + "  AND pt.project_id   = :projectId "
            + "  AND rn2.element_id != :elementId";

    @SuppressWarnings("unchecked")
    final List<Object[]> rows =
        dbUtils.getSession()
            .createNativeQuery(sql)
            .setParameter("elementId", elementId)
            .setParameter("projectId", projectId)
            .getResultList();

    return rows.stream()
      .map(
          r ->
              new GraphNeighborRow(
                  ((Number) r[0]).intValue(),
                  (String) r[1],
                  ((Number) r[2]).intValue(),
                  (String) r[3],
                  (String) r[4]))
      .collect(Collectors.toList());
  }

  /**
   * Returns reactions connecting any of the given elements, together with all their participants
   * (both source and target).
   */
  @SuppressWarnings("unchecked")
  public List<GraphReactionRow> getReactionsForElements(
      final String projectId, final List<Integer> elementIds) {
    // Returns early, because an empty list would produce the invalid SQL fragment IN ().
    if (elementIds == null || elementIds.isEmpty()) {
      return Collections.emptyList();
    }

    // Ids are inlined as literals rather than bound; for [5, 9] the fragment becomes IN (5,9).
    final String inClause =
        elementIds.stream().map(String::valueOf).collect(Collectors.joining(","));

    // The subquery picks every reaction that touches any given element, and the outer query
    // returns all participants of those reactions within the project, one distinct row per
    // reaction, type, element and node type; nodes with a null element_id are dropped.
    final String sql =
        "SELECT DISTINCT rn.reaction_id, r.reaction_type_db, rn.element_id, rn.node_type_db "
            + "FROM reaction_node_table rn "
            + "JOIN reaction_table r   ON r.id = rn.reaction_id "
            + "JOIN model_data_table m ON m.id = r.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId "
            + "  AND rn.element_id IS NOT NULL "
            + "  AND r.id IN ( "
            + "    SELECT DISTINCT rn2.reaction_id FROM reaction_node_table rn2 "
            + "    WHERE rn2.element_id IN ("
            + inClause
            + ") "
            + "  )";

    final List<Object[]> rows =
        dbUtils.getSession()
            .createNativeQuery(sql)
            .setParameter("projectId", projectId)
            .getResultList();

    return rows.stream()
      .map(
          r ->
              new GraphReactionRow(
                  ((Number) r[0]).intValue(),
                  (String) r[1],
                  ((Number) r[2]).intValue(),
                  (String) r[3]))
      .collect(Collectors.toList());
  }

  /** Returns the top-N elements by number of distinct participating reactions. */
  @SuppressWarnings("unchecked")
  public List<GraphDegreeRow> getDegrees(
      final String projectId, final int topN, final List<Integer> diagramIds) {
    // The SQL fragment and the later setParameter call test the same condition; a named parameter
    // without a binding, or a binding with no matching parameter, would make the query fail.
    final String diagramFilter =
        (diagramIds != null && !diagramIds.isEmpty()) ? " AND m.id IN (:diagramIds)" : "";

    // Degree counts distinct reactions, so an element that is both reactant and modifier of one
    // reaction adds 1, not 2, and three such reactions give degree 3. topN is appended literally
    // to LIMIT, and the order among elements with equal degree at the cutoff is left to the
    // database.
    final String sql =
        "SELECT rn.element_id, COUNT(DISTINCT rn.reaction_id) AS degree "
            + "FROM reaction_node_table rn "
            + "JOIN reaction_table r   ON r.id = rn.reaction_id "
            + "JOIN model_data_table m ON m.id = r.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId"
            + diagramFilter
            + "   AND rn.element_id IS NOT NULL "
            + "GROUP BY rn.element_id "
            + "ORDER BY degree DESC "
            + "LIMIT "
            + topN;

    final NativeQuery q =
        dbUtils.getSession().createNativeQuery(sql).setParameter("projectId", projectId);
    if (diagramIds != null && !diagramIds.isEmpty()) {
      q.setParameter("diagramIds", diagramIds);
    }
    final List<Object[]> rows = q.getResultList();

    return rows.stream()
      .map(r -> new GraphDegreeRow(((Number) r[0]).intValue(), ((Number) r[1]).longValue()))
      .collect(Collectors.toList());
  }

  /**
   * Returns element IDs that take part in reactions but never as products — pipeline entry points.
   */
  @SuppressWarnings("unchecked")
  public List<Integer> getSourceElementIds(final String projectId, final List<Integer> diagramIds) {
    // Null and empty diagram lists both mean no diagram filter.
    final String diagramFilter = (diagramIds != null && !diagramIds.isEmpty()) ? " AND m.id IN (:diagramIds)" : "";

    // An element qualifies when it has at least one node in a reaction of the project (or of the
    // selected diagrams) and no node of type PRODUCT_NODE in any reaction; the product check is
    // not limited to the project or the diagrams.
    final String sql =
        "SELECT DISTINCT rn.element_id "
            + "FROM reaction_node_table rn "
            + "JOIN reaction_table r   ON r.id = rn.reaction_id "
            + "JOIN model_data_table m ON m.id = r.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId"
            + diagramFilter
            + "   AND rn.element_id IS NOT NULL "
            + "   AND NOT EXISTS ( "
            + "     SELECT 1 FROM reaction_node_table rn2 "
            + "     WHERE rn2.element_id   = rn.element_id "
            + "       AND rn2.node_type_db = 'PRODUCT_NODE' "
            + "   ) "
            + "   AND EXISTS ( "
            + "     SELECT 1 FROM reaction_node_table rn3 "
            + "     WHERE rn3.element_id = rn.element_id "
            + "   )";

    final NativeQuery q =
        dbUtils.getSession().createNativeQuery(sql).setParameter("projectId", projectId);
    if (diagramIds != null && !diagramIds.isEmpty()) {
      q.setParameter("diagramIds", diagramIds);
    }
    // A single-column native query returns bare values rather than Object[] rows, so each value is
    // cast directly.
    final List<Object> rows = q.getResultList();

    return rows.stream().map(id -> ((Number) id).intValue()).collect(Collectors.toList());
  }

  /** Returns element IDs with no reaction participation and no complex membership. */
  @SuppressWarnings("unchecked")
  public List<Integer> getDisconnectedElementIds(
      final String projectId, final List<Integer> diagramIds) {
    final String diagramFilter =
        (diagramIds != null && !diagramIds.isEmpty()) ? " AND m.id IN (:diagramIds)" : "";

    // Elements inside a complex (non-null complex_id) are excluded even when they have no reaction
    // node, so only unconnected elements outside complexes are returned.
    final String sql =
        "SELECT e.id FROM element_table e "
            + "JOIN model_data_table m ON m.id = e.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId"
            + diagramFilter
            + "   AND e.complex_id IS NULL "
            + "   AND NOT EXISTS ( "
            + "     SELECT 1 FROM reaction_node_table rn "
            + "     WHERE rn.element_id = e.id "
            + "   )";

    final NativeQuery q =
        dbUtils.getSession().createNativeQuery(sql).setParameter("projectId", projectId);
    if (diagramIds != null && !diagramIds.isEmpty()) {
      q.setParameter("diagramIds", diagramIds);
    }
    final List<Object> rows = q.getResultList();

    return rows.stream().map(id -> ((Number) id).intValue()).collect(Collectors.toList());
  }

  /**
   * Returns element IDs where {@code element_type_db = 'PHENOTYPE'}.
   *
   * @param projectId project identifier
   * @param diagramIds optional list of diagram (model) IDs to restrict the search
   * @return list of element IDs whose type is PHENOTYPE
   */
  @SuppressWarnings("unchecked")
  public List<Integer> getPhenotypeElementIds(
      final String projectId, final List<Integer> diagramIds) {
    final String diagramFilter =
        (diagramIds != null && !diagramIds.isEmpty()) ? " AND m.id IN (:diagramIds)" : "";

    final String sql =
        "SELECT e.id FROM element_table e "
            + "JOIN model_data_table m ON m.id = e.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId"
            + diagramFilter
            + "   AND e.element_type_db = 'PHENOTYPE'";

    final NativeQuery q =
        dbUtils.getSession().createNativeQuery(sql).setParameter("projectId", projectId);
    if (diagramIds != null && !diagramIds.isEmpty()) {
      q.setParameter("diagramIds", diagramIds);
    }
    final List<Object> rows = q.getResultList();

    return rows.stream().map(id -> ((Number) id).intValue()).collect(Collectors.toList());
  }

  /** Returns species count, compartment count, reaction count, and diagram count. */
  public GraphStatsRow getStats(final String projectId) {
    // Elements and reactions are both left-joined to the diagram, which yields every
    // element-reaction pairing per diagram; COUNT(DISTINCT) removes that multiplication. A CASE
    // without ELSE gives NULL, which COUNT ignores, so species leave out compartment and pathway
    // types while compartments count only the two compartment types. Diagrams with no elements or
    // reactions still add to diagram_count.
    final String sql =
        "SELECT "
            + " COUNT(DISTINCT CASE WHEN e.element_type_db "
            + "     NOT IN ('SQUARE_COMPARTMENT','OVAL_COMPARTMENT','PATHWAY') THEN e.id END) AS species_count, "
            + " COUNT(DISTINCT CASE WHEN e.element_type_db "
            + "     IN ('SQUARE_COMPARTMENT','OVAL_COMPARTMENT') THEN e.id END)               AS compartment_count, "
            + " COUNT(DISTINCT r.id)                                                           AS reaction_count, "
            + " COUNT(DISTINCT m.id)                                                           AS diagram_count "
            + "FROM model_data_table m "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "LEFT JOIN element_table e  ON e.model_id = m.id "
            + "LEFT JOIN reaction_table r ON r.model_id = m.id "
            + "WHERE pt.project_id = :projectId";

    // An aggregate without GROUP BY returns exactly one row, so getSingleResult does not fail for
    // an unknown project; all four counts are then 0.
    final Object[] r =
        (Object[])
            dbUtils.getSession()
                .createNativeQuery(sql)
                .setParameter("projectId", projectId)
                .getSingleResult();

    return new GraphStatsRow(
        ((Number) r[0]).longValue(),
        ((Number) r[1]).longValue(),
        ((Number) r[2]).longValue(),
        ((Number) r[3]).longValue());
  }

  /** Returns a map of reactionTypeDb → count of unique reactions. */
  public Map<String, Long> getReactionTypeCounts(final String projectId) {
    final String sql =
        "SELECT r.reaction_type_db, COUNT(DISTINCT r.id) AS cnt "
            + "FROM reaction_table r "
            + "JOIN model_data_table m ON m.id = r.model_id "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "WHERE pt.project_id = :projectId "
            + "GROUP BY r.reaction_type_db";

    @SuppressWarnings("unchecked")
    final List<Object[]> rows =
        dbUtils.getSession()
            .createNativeQuery(sql)
            .setParameter("projectId", projectId)
            .getResultList();

    // LinkedHashMap keeps the order in which the database returned the groups, which the query
    // itself does not fix.
    final Map<String, Long> result = new LinkedHashMap<>();
    for (final Object[] row : rows) {
      result.put((String) row[0], ((Number) row[1]).longValue());
    }
    return result;
  }

  /** Returns per-diagram statistics: diagram_id, name, species_count, reaction_count. */
  public List<GraphDiagramStatsRow> getStatsPerDiagram(final String projectId) {
    // Uses the same left-join and DISTINCT counting as getStats, grouped per diagram; ordering by
    // m.id keeps the list order stable across calls.
    final String sql =
        "SELECT m.id, m.name, "
            + " COUNT(DISTINCT CASE WHEN e.element_type_db "
            + "     NOT IN ('SQUARE_COMPARTMENT','OVAL_COMPARTMENT','PATHWAY') THEN e.id END) AS species_count, "
            + " COUNT(DISTINCT r.id) AS reaction_count "
            + "FROM model_data_table m "
            + "JOIN project_table pt   ON pt.id = m.project_id "
            + "LEFT JOIN element_table e  ON e.model_id = m.id "
            + "LEFT JOIN reaction_table r ON r.model_id = m.id "
            + "WHERE pt.project_id = :projectId "
            + "GROUP BY m.id, m.name "
            + "ORDER BY m.id";

    @SuppressWarnings("unchecked")
    final List<Object[]> rows =
        dbUtils.getSession()
            .createNativeQuery(sql)
            .setParameter("projectId", projectId)
            .getResultList();

    return rows.stream()
      .map(
          r ->
              new GraphDiagramStatsRow(
                  ((Number) r[0]).intValue(),
                  (String) r[1],
                  ((Number) r[2]).longValue(),
                  ((Number) r[3]).longValue()))
      .collect(Collectors.toList());
  }

  /**
   * Returns all simple reaction paths connecting any of {@code sourceIds} to any of {@code
   * targetIds}, up to {@code maxDepth} reactions. Reaction participants are traversed regardless
   * of their role, so a path is emitted whenever the search reaches any target element from any
   * source element.
   *
   * @param projectId MINERVA project ID
   * @param sourceIds starting element IDs
   * @param targetIds target element IDs
   * @param maxDepth maximum number of reactions in a path (capped at 6)
   * @return list of rows with parallel reaction/element path arrays
   * @throws NotImplementedException if the database is not PostgreSQL
   */
  @SuppressWarnings("unchecked")
  public List<GraphPathRow> getPaths(
      final String projectId,
      final List<Integer> sourceIds,
      final List<Integer> targetIds,
      final int maxDepth) {
    // The recursive CTE relies on PostgreSQL arrays, ANY/ALL and the || array append, so other
    // dialects are refused before any SQL is built.
    if (!(dbUtils.getDialect() instanceof PostgreSQLDialect)) {
      throw new NotImplementedException(
          "graph_paths requires PostgreSQL dialect, got: "
              + dbUtils.getDialect().getClass().getSimpleName());
    }
    // Cap depth to prevent memory explosion on dense graphs.
    final int safeDepth = Math.min(maxDepth, 6);

    // The anchor pairs each source element with every other participant of each reaction it is in,
    // at depth 1. Each recursive step leaves the current element through a reaction not yet on
    // reaction_path and reaches a participant not yet on element_path, so a path never repeats a
    // reaction or an element, and element_path is always one longer than reaction_path. Expansion
    // stops at safeDepth and at target elements. Example: source 1, reaction 10 with {1,2},
    // reaction 11 with {2,3}, target 3 gives reaction_path [10,11] and element_path [1,2,3].
    final String sql =
        // CTE: walk from sources through reactions, tracking reaction and element paths
        "WITH RECURSIVE paths AS ("
            + "  SELECT rn1.element_id              AS start_element, "
            + "         rn2.element_id              AS current_element, "
            + "         ARRAY[rn1.reaction_id]       AS reaction_path, "
            + "         ARRAY[rn1.element_id, rn2.element_id] AS element_path, "
            + "         1                            AS depth "
            + "  FROM reaction_node_table rn1 "
            + "  JOIN reaction_table r   ON r.id  = rn1.reaction_id "
            + "  JOIN model_data_table m ON m.id  = r.model_id "
            + "  JOIN project_table pt   ON pt.id = m.project_id "
            + "  JOIN reaction_node_table rn2 ON rn2.reaction_id = rn1.reaction_id "
            + "                              AND rn2.element_id != rn1.element_id "
            + "  WHERE rn1.element_id  = ANY(?) "
            + "    AND pt.project_id   = ? "
            + "  UNION ALL "
            + "  SELECT p.start_element, "
            + "         rn4.element_id, "
            + "         p.reaction_path || rn3.reaction_id, "
            + "         p.element_path  || rn4.element_id, "
            + "         p.depth + 1 "
            + "  FROM paths p "
            + "  JOIN reaction_node_table rn3 ON rn3.element_id  = p.current_element "
            + "  JOIN reaction_table r3       ON r3.id           = rn3.reaction_id "
            + "  JOIN model_data_table m3     ON m3.id           = r3.model_id "
            + "  JOIN project_table pt3       ON pt3.id          = m3.project_id "
            + "  JOIN reaction_node_table rn4 ON rn4.reaction_id = rn3.reaction_id "
            + "  WHERE rn4.element_id            != ALL(p.element_path) "
            + "    AND NOT (rn3.reaction_id       = ANY(p.reaction_path)) "
            + "    AND p.depth                   < ? "
            + "    AND p.current_element         != ALL(?) "
            + "    AND pt3.project_id            = ? "
            + ") "
            // Keep only paths that reach any target (targets are not expanded as intermediates)
            + "SELECT reaction_path, element_path FROM paths "
            + "WHERE current_element = ANY(?) "
            + "  AND current_element != start_element";

    // doReturningWork hands over the session's JDBC connection, which createArrayOf and positional
    // array binding need.
    return dbUtils
        .getSession()
        .doReturningWork(
            conn -> {
              // Source and target ids are bound as PostgreSQL integer arrays so the SQL can
              // compare against them with ANY and ALL.
              final Array sourceArray =
                  conn.createArrayOf("integer", sourceIds.toArray());
              final Array targetArray =
                  conn.createArrayOf("integer", targetIds.toArray());
              // Positions follow the order of the ? marks: 1 sources, 2 project, 3 depth, 4
              // targets that stop expansion, 5 project, 6 targets for the final filter, so the
              // same target array is bound twice. Because the check is p.depth < ?, a safeDepth of
              // 1 or less returns only single-reaction paths, and a requested maxDepth of 10 is
              // capped to 6.
              try (final PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setArray(1, sourceArray);
                ps.setString(2, projectId);
                ps.setInt(3, safeDepth);
                ps.setArray(4, targetArray); // ... AND current_element != ALL(target_ids)
                ps.setString(5, projectId);
                ps.setArray(6, targetArray); // final WHERE current_element = ANY(target_ids)
                final List<GraphPathRow> result = new ArrayList<>();
                try (final ResultSet rs = ps.executeQuery()) {
                  while (rs.next()) {
                    // PostgreSQL integer[] → java.sql.Array → Integer[]
                    final Integer[] reactionPath = toIntegerArray(rs.getArray(1));
                    final Integer[] elementPath = toIntegerArray(rs.getArray(2));
                    // Each row becomes two parallel lists: element i and element i+1 are linked by
                    // reaction i.
                    result.add(
                        new GraphPathRow(Arrays.asList(reactionPath), Arrays.asList(elementPath)));
                  }
                }
                return result;
              }
            });
  }
}
