package lcsb.mapviewer.persist.migration;

import org.springframework.test.context.TestPropertySource;

/** The same case on in-memory HSQLDB, with the hsql migrations. */
@TestPropertySource(properties = {"database.url=jdbc:hsqldb:mem:test", "database.user=SA"})
class FixEmailsMigrationHsqlTest extends FixEmailsMigrationTest {
}
