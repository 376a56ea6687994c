/*
 * Normalizes stored user emails: reads each non-removed user's id and email, lowercases and trims
 * each non-empty address, writes it back if it changed and matches the email pattern, and blanks
 * any address that fails the pattern.
 */
package lcsb.mapviewer.persist.migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V20_0_2_20260305__generic_fix_emails extends BaseJavaMigration {

  private static final String EMAIL_REGEX = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
  private final Logger logger = LogManager.getLogger();

  @Override
  public void migrate(final Context context) throws Exception {
    try (final Statement select = context.getConnection().createStatement();
        final ResultSet rows = select.executeQuery(
            "select user_table.id, user_table.email from user_table where removed = false")) {
      while (rows.next()) {
        final int userId = rows.getInt(1);
        final String email = rows.getString(2);
        // Null or empty emails are left untouched.
        if (email == null || email.isEmpty()) {
          continue;
        }
        // Lowercasing and trimming happen before the anchored pattern check, so surrounding spaces
        // or capitals alone never cause blanking.
        final String fixedEmail = email.toLowerCase(Locale.ROOT).trim();
        if (fixedEmail.matches(EMAIL_REGEX)) {
          // Writes only when normalization actually changed the stored value.
          if (!email.equals(fixedEmail)) {
            logger.debug("Updating email for user: {} from {} to {}", userId, email, fixedEmail);
            try (final PreparedStatement update = context.getConnection()
                .prepareStatement("update user_table set email = ? where id = ?")) {
              update.setString(1, fixedEmail);
              update.setInt(2, userId);
              update.executeUpdate();
            }
          }
        } else {
          logger.warn("User with invalid email: {} for user: {}", email, userId);
          // Invalid addresses become an empty string, not null.
          try (final PreparedStatement update = context.getConnection()
              .prepareStatement("update user_table set email = ? where id = ?")) {
            update.setString(1, "");
            update.setInt(2, userId);
            update.executeUpdate();
          }
        }
      }
    }
  }
}
