/*
 * JPA entity for one row of cache_entry_table, holding a byte value under a cache name and key
 * with its creation and expiry times. It has only setters, so it is filled field by field before
 * being written, and the database assigns its id.
 */
package lcsb.mapviewer.model.cache;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Calendar;

/**
 * One value of the database cache, unique by cache name and cache key. A null expiresAt means the
 * entry never expires.
 */
@Entity
@Table(name = "cache_entry_table")
public class CacheEntry {

  /**
   * IDENTITY leaves the value to the database's identity column, so Hibernate must run the insert
   * at persist time to learn the id.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "cache_name")
  private String cacheName;

  @Column(name = "cache_key")
  private String cacheKey;

  @Column(name = "cache_value")
  private byte[] cacheValue;

  @Column(name = "created_at")
  private Calendar createdAt;

  @Column(name = "expires_at")
  private Calendar expiresAt;

  public void setCacheName(final String cacheName) {
    this.cacheName = cacheName;
  }

  public void setCacheKey(final String cacheKey) {
    this.cacheKey = cacheKey;
  }

  public void setCacheValue(final byte[] cacheValue) {
    this.cacheValue = cacheValue;
  }

  public void setCreatedAt(final Calendar createdAt) {
    this.createdAt = createdAt;
  }

  public void setExpiresAt(final Calendar expiresAt) {
    this.expiresAt = expiresAt;
  }
}
