/*
 * Runs GraphDao on in-memory HSQLDB and checks that getPaths throws NotImplementedException
 * instead of returning rows. No fixture is written, so the element ids 1 and 2 need not exist.
 */
package lcsb.mapviewer.persist.dao.graph;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import lcsb.mapviewer.common.exception.NotImplementedException;
import lcsb.mapviewer.persist.PersistenceConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** GraphDao on in-memory HSQLDB. */
@SpringJUnitConfig(PersistenceConfiguration.class)
@TestPropertySource(properties = {"database.url=jdbc:hsqldb:mem:test", "database.user=SA"})
class GraphDaoHsqlTest {

  @Autowired private GraphDao graphDao;

  @Test
  void pathsNeedPostgresql() {
    assertThrows(NotImplementedException.class,
        () -> graphDao.getPaths("graph-p1", List.of(1), List.of(2), 3));
  }
}
