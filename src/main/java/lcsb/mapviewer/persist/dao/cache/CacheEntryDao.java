/*
 * Stores byte-array cache values in the CacheEntry table, keyed by a cache name plus a key, with
 * an optional expiry time. Every public method runs in its own new transaction, so its reads and
 * writes commit or roll back apart from any caller's transaction. Expiry is applied on read: find
 * ignores rows whose expiresAt has passed, and deleteExpired removes such rows only when it is
 * called. upsert chooses between one native PostgreSQL statement and an update-then-insert pair,
 * based on the dialect reported by DbUtils.
 */
package lcsb.mapviewer.persist.dao.cache;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.PersistenceContext;

import java.sql.Timestamp;
import java.util.Calendar;

import lcsb.mapviewer.model.cache.CacheEntry;
import lcsb.mapviewer.persist.DbUtils;

import org.hibernate.dialect.PostgreSQLDialect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CacheEntryDao {

  private static final String ENTITY_NAME = CacheEntry.class.getSimpleName();

  @PersistenceContext private EntityManager em;

  @Autowired private DbUtils dbUtils;

  /**
   * Returns the stored bytes, or null when no row matches or the row has expired; a row with a
   * null expiresAt never expires.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW, readOnly = true)
  public byte[] find(final String cacheName, final String cacheKey) {
    try {
      return em.createQuery(
          "SELECT e.cacheValue FROM CacheEntry e "
              + "WHERE e.cacheName = :cacheName "
              + "AND e.cacheKey = :cacheKey "
              + "AND (e.expiresAt IS NULL OR e.expiresAt > :now)",
          byte[].class)
        .setParameter("cacheName", cacheName)
        .setParameter("cacheKey", cacheKey)
        .setParameter("now", Calendar.getInstance())
        .getSingleResult();
    } catch (final NoResultException e) {
      // getSingleResult signals a missing or expired entry by throwing, and that case is mapped to
      // null here.
      return null;
    }
  }

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void upsert(final String cacheName, final String cacheKey, final byte[] value, final long ttlSeconds) {
    final Calendar expiresAt;
    // A non-positive TTL means no expiry: ttlSeconds 0 stores a null expiresAt, while 60 stores
    // the current time plus 60 seconds.
    if (ttlSeconds > 0) {
      expiresAt = Calendar.getInstance();
      expiresAt.add(Calendar.SECOND, (int) ttlSeconds);
    } else {
      expiresAt = null;
    }

    // The native PostgreSQL statement binds a JDBC Timestamp, while the JPQL branch passes the
    // Calendar directly.
    final Timestamp expiresAtTs =
        (expiresAt == null) ? null : new Timestamp(expiresAt.getTimeInMillis());

    final Timestamp now = new Timestamp(System.currentTimeMillis());

    // On a conflict with an existing name/key pair only the value and expiry are replaced, so
    // created_at keeps the time of the first insert; the portable branch also leaves createdAt
    // unchanged when it updates.
    if (dbUtils.getDialect() instanceof PostgreSQLDialect) {
      // Postgres: ON CONFLICT
      em.createNativeQuery(
              "INSERT INTO cache_entry_table (cache_name, cache_key, cache_value, created_at, expires_at) "
                  + "VALUES (:cacheName, :cacheKey, :value, :now, :expiresAt) "
                  + "ON CONFLICT (cache_name, cache_key) DO UPDATE SET "
                  + "cache_value = EXCLUDED.cache_value, expires_at = EXCLUDED.expires_at")
          .setParameter("cacheName", cacheName)
          .setParameter("cacheKey", cacheKey)
          .setParameter("value", value)
          .setParameter("now", now)
          .setParameter("expiresAt", expiresAtTs)
          .executeUpdate();
    } else {
      // portable fallback:
      // 1) try update
      final int updated = em.createQuery(
              "UPDATE CacheEntry e SET e.cacheValue = :value, e.expiresAt = :expiresAt "
                  + "WHERE e.cacheName = :cacheName AND e.cacheKey = :cacheKey")
          .setParameter("value", value)
          .setParameter("expiresAt", expiresAt)
          .setParameter("cacheName", cacheName)
          .setParameter("cacheKey", cacheKey)
          .executeUpdate();

      // 2) if nothing updated -> insert
      if (updated == 0) {
        // Reached only when the update matched no row, so the first write for a name/key pair
        // creates the row.
        final CacheEntry entry = new CacheEntry();
        entry.setCacheName(cacheName);
        entry.setCacheKey(cacheKey);
        entry.setCacheValue(value);
        entry.setCreatedAt(Calendar.getInstance());
        entry.setExpiresAt(expiresAt);
        em.persist(entry);
      }
    }
  }

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void delete(final String cacheName, final String cacheKey) {
    em.createQuery(
            "DELETE FROM " + ENTITY_NAME + " e WHERE e.cacheName = :cacheName "
                + "AND e.cacheKey = :cacheKey")
        .setParameter("cacheName", cacheName)
        .setParameter("cacheKey", cacheKey)
        .executeUpdate();
  }

  /**
   * Removes every entry of one cache name, whatever its key or expiry.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void deleteAll(final String cacheName) {
    em.createQuery("DELETE FROM " + ENTITY_NAME + " e WHERE e.cacheName = :cacheName")
        .setParameter("cacheName", cacheName)
        .executeUpdate();
  }

  /**
   * A null expiresAt never satisfies the comparison, so entries stored without a TTL are kept.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void deleteExpired() {
    em.createQuery("DELETE FROM CacheEntry e WHERE e.expiresAt < :now")
        .setParameter("now", Calendar.getInstance())
        .executeUpdate();
  }
}
