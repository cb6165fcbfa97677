/*
 * Reads items and item attributes from the global configuration, expecting an empty string, not
 * null, when the item does not exist.
 */
package excelreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LoadSetupTest {
	@Test
	void readsItemsAndAttributesOfConfGlobal() {
		assertEquals("logs/", LoadSetup.LoadItem("RepLogPath"));
		assertEquals("mysql", LoadSetup.LoadItemAttrib(SysConst.DEFAUNTDATASTAT, "DataBaseType"));
		assertEquals("", LoadSetup.LoadItem("NoSuchItem"));
		assertEquals("", LoadSetup.LoadItemAttrib("NoSuchItem", "user"));
	}
}
