/*
 * Inherits the shared email clean-up migration unchanged, adding nothing.
 */
package lcsb.mapviewer.persist.migration.hsql;

import lcsb.mapviewer.persist.migration.V20_0_2_20260305__generic_fix_emails;

public class V20_0_2_20260305__fix_emails extends V20_0_2_20260305__generic_fix_emails {
}
