/*
 * Migrates a separate schema up to 20.0.1, inserts users straight into its user_table, then lets
 * Flyway apply the remaining migrations and checks the emails. inOwnSchema copies the bean's
 * configuration, so the dialect's migration locations are kept, and dropSchema removes the whole
 * schema after each test so the next run starts empty.
 */
package lcsb.mapviewer.persist.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import javax.sql.DataSource;

import lcsb.mapviewer.persist.PersistenceConfiguration;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The email fix migration on PostgreSQL, run by the configuration's Flyway in a schema of its own
 * over users written before its version.
 */
@SpringJUnitConfig(PersistenceConfiguration.class)
class FixEmailsMigrationTest {

  private static final String SCHEMA = "email_fix_test";

  @Autowired private Flyway flyway;

  @Autowired private DataSource dataSource;

  private FluentConfiguration inOwnSchema() {
    return Flyway.configure().configuration(flyway.getConfiguration()).schemas(SCHEMA);
  }

  @AfterEach
  void dropSchema() {
    new JdbcTemplate(dataSource).execute("drop schema if exists \"" + SCHEMA + "\" cascade");
  }

  @Test
  void normalisesEmailsOfUsersNotRemoved() {
    // Stopping at 20.0.1 leaves the table as it was before the fix, so the rows below are what the
    // fix later reads.
    inOwnSchema().target("20.0.1").load().migrate();
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    final String users = "\"" + SCHEMA + "\".user_table";
    jdbc.update("insert into " + users + " (id, email, removed) values "
        + "(1, '  John.Doe@Example.COM ', false), (2, 'not an email', false), "
        + "(3, ' Removed@Example.COM', true), (4, null, false), (5, 'IVAN@Example.com', false)");

    // Lower-casing must not follow the default locale: in Turkish, "I" becomes a dotless "ı".
    final Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.forLanguageTag("tr-TR"));
    try {
      inOwnSchema().load().migrate();
    } finally {
      Locale.setDefault(locale);
    }

    // Row 1 is trimmed and lower-cased, the invalid address becomes an empty string, the removed
    // user and the null email stay as they were, and IVAN gets a plain dotted i despite the
    // Turkish default.
    assertEquals(Arrays.asList("john.doe@example.com", "", " Removed@Example.COM", null,
            "ivan@example.com"),
        jdbc.queryForList("select email from " + users + " order by id", String.class));
  }
}
