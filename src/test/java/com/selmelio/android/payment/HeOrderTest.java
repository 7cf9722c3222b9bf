/*
 * Checks how HeOrder reads a goods description from the meta map inside its params. Price in yuan
 * is turned into fen, the pay code comes from the key that its subclass names, and the MDO codes
 * are read only when HeContext's platform type is in PlatformType's isBaiduPlatform group.
 */
package com.selmelio.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selmelio.android.HeContext;
import com.selmelio.android.platform.PlatformType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HeOrderTest {

    /**
     * Key and value pairs become the meta map under params' meta key, and an anonymous subclass
     * supplies the pay-code key through getKeyOfPayCode.
     */
    private static GoodsMeta parse(String keyOfPayCode, Object... keyValues) {
        Map<String, Object> meta = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            meta.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("meta", meta);
        return new HeOrder("t", params) {
            @Override
            protected String getKeyOfPayCode() {
                return keyOfPayCode;
            }
        }.getGoodsMeta();
    }

    @Test
    public void priceIsRoundedToFenAndThePayCodeComesFromTheConfiguredKey() {
        // The string 0.29 gives 29 fen and a whole money of 0, and the pay code is trimmed.
        GoodsMeta meta = parse("mmPayCode", "price", "0.29", "mmPayCode", " 300001 ", "props", "coins", "id", 7);
        assertEquals(29, meta.getMoneyInFen());
        assertEquals(0, meta.getMoney());
        assertEquals("300001", meta.getPayCode());
        assertEquals("coins", meta.getProductName());
        assertEquals(7, meta.getGoodsId());
        // A number works as well: 19.9 times 100 is 1989.9999999999998 as a double, and the result
        // 1990 shows that fen are rounded rather than cut.
        assertEquals(1990, parse("k", "price", 19.9).getMoneyInFen());
        // A code under any key other than the configured one is ignored, and a blank configured
        // key finds nothing even when a blank key is present.
        assertNull(parse("uniPayCode", "mmPayCode", "300001").getPayCode());
        assertNull(parse(" ", " ", "300001").getPayCode());
    }

    @Test
    public void baiduCodesAreReadOnlyOnBaiduPlatforms() {
        // Under the default HE platform the MDO fields are skipped, giving a null paycode and a
        // price of 0.
        GoodsMeta he = parse("k", "MDOPayCode", "M1", "MDOprice", "2.5");
        assertNull(he.getDKMDOPaycode());
        assertEquals(0.0, he.getDKMDOPrice(), 0);
        HeContext.setPlatformType(PlatformType.DUOKU);
        try {
            GoodsMeta dk = parse("k", "MDOPayCode", "M1", "MDOprice", "2.5");
            assertEquals("M1", dk.getDKMDOPaycode());
            assertEquals(2.5, dk.getDKMDOPrice(), 0);
            // The MM paycode reads -1 when it is absent on these platforms.
            assertEquals("-1", dk.getDKMMPaycode());
        } finally {
            // The platform type is shared state, so HE is restored in finally.
            HeContext.setPlatformType(PlatformType.HE);
        }
    }
}
