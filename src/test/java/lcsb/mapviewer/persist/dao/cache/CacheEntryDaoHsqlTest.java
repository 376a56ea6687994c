package lcsb.mapviewer.persist.dao.cache;

import org.springframework.test.context.TestPropertySource;

/** The same cases on in-memory HSQLDB, where upsert takes the portable update-then-insert path. */
@TestPropertySource(properties = {"database.url=jdbc:hsqldb:mem:test", "database.user=SA"})
class CacheEntryDaoHsqlTest extends CacheEntryDaoTest {
}
