package com.selmelio.android.payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Order ids are the local time to the millisecond followed by a three-digit sequence, so ids made in
 * the same millisecond still differ.
 */
public class OrderIdGenerator {

    private static final AtomicInteger sequence = new AtomicInteger();

    public static String genOrderId() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // The suffix is the count modulo 1000, so count 1234 gives "234". One counter is shared by
        // all threads.
        return time + String.format(Locale.US, "%03d", sequence.getAndIncrement() % 1000);
    }
}
