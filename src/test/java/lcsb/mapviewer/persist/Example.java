package lcsb.mapviewer.persist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.List;

import lcsb.mapviewer.persist.dao.cache.CacheEntryDao;
import lcsb.mapviewer.persist.dao.graph.GraphDao;
import lcsb.mapviewer.persist.dao.graph.GraphDegreeRow;
import lcsb.mapviewer.persist.dao.graph.GraphPathRow;
import lcsb.mapviewer.persist.dao.graph.GraphStatsRow;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Example of the library: starts the Spring configuration (which migrates the database), writes a
 * small graph in a transaction, prints what GraphDao returns for it, then stores a cache entry and
 * prints it read back. The graph is rolled back and the cache entry deleted, so the database is
 * left as it was found.
 */
public final class Example {

  private Example() {
  }

  /**
   * Writes the graph of graph-fixture.sql (projects graph-p1 and graph-p2) in the caller's
   * transaction; PostgreSQL only, as it runs the file as one statement.
   */
  public static void writeGraph(final DbUtils dbUtils) throws IOException {
    try (final InputStream in = Example.class.getResourceAsStream("/graph-fixture.sql")) {
      final String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      dbUtils.getSession().doWork(connection -> {
        try (final Statement statement = connection.createStatement()) {
          statement.execute(sql);
        }
      });
    }
  }

  public static void main(final String[] args) {
    try (final AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(PersistenceConfiguration.class)) {
      final GraphDao graphDao = context.getBean(GraphDao.class);
      new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
          .executeWithoutResult(status -> {
            try {
              writeGraph(context.getBean(DbUtils.class));
            } catch (final IOException e) {
              throw new IllegalStateException(e);
            }
            final GraphStatsRow stats = graphDao.getStats("graph-p1");
            System.out.println("stats: species=" + stats.getSpeciesCount()
                + " compartments=" + stats.getCompartmentCount()
                + " reactions=" + stats.getReactionCount()
                + " diagrams=" + stats.getDiagramCount());
            for (final GraphDegreeRow row : graphDao.getDegrees("graph-p1", 3, null)) {
              System.out.println("degree: element " + row.getElementId() + " -> " + row.getDegree());
            }
            for (final GraphPathRow row : graphDao.getPaths("graph-p1", List.of(9111), List.of(9113), 3)) {
              System.out.println("path: reactions " + row.getReactionPath()
                  + " elements " + row.getElementPath());
            }
            status.setRollbackOnly();
          });

      final CacheEntryDao cacheEntryDao = context.getBean(CacheEntryDao.class);
      cacheEntryDao.upsert("example", "greeting", "hello".getBytes(StandardCharsets.UTF_8), 60);
      System.out.println("cache: example/greeting = "
          + new String(cacheEntryDao.find("example", "greeting"), StandardCharsets.UTF_8));
      cacheEntryDao.delete("example", "greeting");
    }
  }
}
