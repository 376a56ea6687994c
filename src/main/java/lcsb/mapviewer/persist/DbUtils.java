package lcsb.mapviewer.persist;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.stereotype.Component;

/**
 * Access to the Hibernate session of the current transaction and to the dialect of the database.
 */
@Component
public class DbUtils {

  @PersistenceContext private EntityManager em;

  /**
   * Returns the session bound to the caller's transaction.
   */
  public Session getSession() {
    return em.unwrap(Session.class);
  }

  public Dialect getDialect() {
    return em.getEntityManagerFactory().unwrap(SessionFactoryImplementor.class).getJdbcServices()
        .getDialect();
  }
}
