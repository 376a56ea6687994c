/*
 * Spring test of CacheEntryDao against the database chosen by PersistenceConfiguration, checking
 * results both through find and through a direct row count. The class runs no test transaction, so
 * writes stay, and removeEntries clears both cache names after every case to keep cases
 * independent. The HSQLDB subclass inherits every case, so a case added here runs on both
 * databases.
 */
package lcsb.mapviewer.persist.dao.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import lcsb.mapviewer.persist.PersistenceConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** CacheEntryDao on PostgreSQL, where upsert takes the native ON CONFLICT path. */
@SpringJUnitConfig(PersistenceConfiguration.class)
class CacheEntryDaoTest {

  private static final String CACHE = "cache-test";
  private static final String OTHER_CACHE = "cache-test-other";

  @Autowired private CacheEntryDao cacheEntryDao;

  @Autowired private DataSource dataSource;

  @AfterEach
  void removeEntries() {
    cacheEntryDao.deleteAll(CACHE);
    cacheEntryDao.deleteAll(OTHER_CACHE);
  }

  /**
   * Counts through plain JDBC rather than the DAO, so duplicate rows that find would not reveal
   * still show up.
   */
  private int countRows(final String cacheName) {
    return new JdbcTemplate(dataSource).queryForObject(
        "select count(*) from cache_entry_table where cache_name = ?", Integer.class, cacheName);
  }

  private static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void upsertInsertsThenReplacesInOneRow() {
    cacheEntryDao.upsert(CACHE, "key", bytes("first"), 60);
    assertArrayEquals(bytes("first"), cacheEntryDao.find(CACHE, "key"));

    cacheEntryDao.upsert(CACHE, "key", bytes("second"), 60);
    assertArrayEquals(bytes("second"), cacheEntryDao.find(CACHE, "key"));
    // One row after two upserts of the same key: the second replaced the value rather than adding
    // a row.
    assertEquals(1, countRows(CACHE));
    assertNull(cacheEntryDao.find(CACHE, "missing"));
  }

  @Test
  void expiredEntryIsNotFoundAndDeleteExpiredKeepsEntryWithoutExpiry() throws Exception {
    // A ttl of 1 must lapse within the 1500 ms sleep below, while a ttl of 0 gives no expiry at
    // all.
    cacheEntryDao.upsert(CACHE, "short", bytes("short"), 1);
    cacheEntryDao.upsert(CACHE, "forever", bytes("forever"), 0);
    Thread.sleep(1500);

    // find already hides the expired row before deleteExpired removes it.
    assertNull(cacheEntryDao.find(CACHE, "short"));
    cacheEntryDao.deleteExpired();
    assertEquals(1, countRows(CACHE));
    assertArrayEquals(bytes("forever"), cacheEntryDao.find(CACHE, "forever"));
  }

  @Test
  void deleteRemovesOneKeyAndDeleteAllOneCacheName() {
    cacheEntryDao.upsert(CACHE, "a", bytes("a"), 0);
    cacheEntryDao.upsert(CACHE, "b", bytes("b"), 0);
    // The same key under a second cache name, so the asserts can show delete and deleteAll touch
    // only their own name.
    cacheEntryDao.upsert(OTHER_CACHE, "a", bytes("other"), 0);

    cacheEntryDao.delete(CACHE, "a");
    assertNull(cacheEntryDao.find(CACHE, "a"));
    assertArrayEquals(bytes("b"), cacheEntryDao.find(CACHE, "b"));

    cacheEntryDao.deleteAll(CACHE);
    assertEquals(0, countRows(CACHE));
    assertArrayEquals(bytes("other"), cacheEntryDao.find(OTHER_CACHE, "a"));
  }
}
