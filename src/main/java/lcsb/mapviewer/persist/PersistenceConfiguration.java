package lcsb.mapviewer.persist;

import jakarta.persistence.EntityManagerFactory;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Spring start of the persistence layer: connects to the database named in database.properties (a
 * system property of the same name overrides each setting), migrates it with Flyway and creates
 * the DAOs of lcsb.mapviewer.persist.
 */
@Configuration
@ComponentScan("lcsb.mapviewer.persist")
@EnableTransactionManagement
@PropertySource("classpath:database.properties")
public class PersistenceConfiguration {

  @Bean
  public DataSource dataSource(final Environment environment) {
    return new DriverManagerDataSource(
        environment.getRequiredProperty("database.url"),
        environment.getRequiredProperty("database.user"),
        environment.getProperty("database.password", ""));
  }

  /**
   * Only the dialect's own package is scanned, so the shared base class in migration/ is not taken
   * for a migration itself.
   */
  @Bean(initMethod = "migrate")
  public Flyway flyway(final DataSource dataSource, final Environment environment) {
    final String dialect =
        environment.getRequiredProperty("database.url").startsWith("jdbc:hsqldb:") ? "hsql" : "postgres";
    return Flyway.configure()
        .dataSource(dataSource)
        .locations("classpath:lcsb/mapviewer/persist/migration/" + dialect)
        .load();
  }

  @Bean
  @DependsOn("flyway")
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(final DataSource dataSource) {
    final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setDataSource(dataSource);
    factory.setPackagesToScan("lcsb.mapviewer.model");
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    return factory;
  }

  @Bean
  public JpaTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
    return new JpaTransactionManager(entityManagerFactory);
  }
}
