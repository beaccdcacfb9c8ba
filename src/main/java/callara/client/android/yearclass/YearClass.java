/*
 * Rates a device by year from three readings: the core count, the highest per-core maximum clock
 * read from sysfs, and total RAM from ActivityManager. Each reading is kept only when it is above
 * zero and is mapped through a step table to a year. The median of the kept years is the result,
 * cached in a static field on the first call to get. Later calls return the cached value even if
 * the Context differs.
 */
package callara.client.android.yearclass;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Estimates the year a device's hardware would have been high-end, from its core count, its
 * fastest CPU clock and its RAM: each gives a year and the median of the known ones is used.
 * Computed once per process; UNKNOWN when nothing can be read.
 */
public class YearClass {

    public static final int UNKNOWN = -1;

    private static final long MB = 1024L * 1024;

    /**
     * Null until first computed; volatile so the unlocked read in get sees a value written under
     * the lock by another thread.
     */
    private static volatile Integer sYearClass;

    private YearClass() {
    }

    /**
     * Double-checked: the locked second test keeps two first callers from both running categorize.
     */
    public static int get(Context context) {
        if (sYearClass == null) {
            synchronized (YearClass.class) {
                if (sYearClass == null) {
                    sYearClass = categorize(context);
                }
            }
        }
        return sYearClass;
    }

    /**
     * For example, 8 cores (2012), 1800 MHz (2013) and 3 GB (2014) sort to [2012, 2013, 2014],
     * giving 2013. With only cores and memory known, [2012, 2014] gives 2012.
     */
    private static int categorize(Context context) {
        List<Integer> years = new ArrayList<>();
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 0) {
            years.add(yearForCores(cores));
        }
        long maxFreqKHz = readMaxFreqKHz(cores);
        if (maxFreqKHz > 0) {
            years.add(yearForClock(maxFreqKHz));
        }
        long totalMem = readTotalMemory(context);
        if (totalMem > 0) {
            years.add(yearForMemory(totalMem));
        }
        if (years.isEmpty()) {
            return UNKNOWN;
        }
        Collections.sort(years);
        int size = years.size();
        if (size % 2 == 1) {
            return years.get(size / 2);
        }
        // even count: the lower of the two middle values, erring on the modest side
        return years.get(size / 2 - 1);
    }

    /**
     * Two or three cores both map to 2011; four or more map to 2012.
     */
    static int yearForCores(int cores) {
        if (cores <= 1) {
            return 2008;
        } else if (cores <= 3) {
            return 2011;
        }
        return 2012;
    }

    /**
     * Integer division drops the remainder, and each bound is inclusive: 1,520,999 kHz is 1520
     * MHz, which gives 2012.
     */
    static int yearForClock(long kHz) {
        long mHz = kHz / 1000;
        if (mHz <= 528) {
            return 2008;
        } else if (mHz <= 620) {
            return 2009;
        } else if (mHz <= 1020) {
            return 2010;
        } else if (mHz <= 1220) {
            return 2011;
        } else if (mHz <= 1520) {
            return 2012;
        } else if (mHz <= 2020) {
            return 2013;
        }
        return 2014;
    }

    /**
     * MB is a long, so products such as 3072 * MB are computed in long arithmetic and do not
     * overflow int. Bounds are inclusive: exactly 1024 MB gives 2011.
     */
    static int yearForMemory(long bytes) {
        if (bytes <= 192 * MB) {
            return 2008;
        } else if (bytes <= 290 * MB) {
            return 2009;
        } else if (bytes <= 512 * MB) {
            return 2010;
        } else if (bytes <= 1024 * MB) {
            return 2011;
        } else if (bytes <= 1536 * MB) {
            return 2012;
        } else if (bytes <= 2048 * MB) {
            return 2013;
        } else if (bytes <= 3072 * MB) {
            return 2014;
        }
        return 2015;
    }

    /**
     * Any failure, or a missing service, returns 0, which makes categorize leave memory out
     * instead of failing.
     */
    private static long readTotalMemory(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return 0;
            }
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The highest cpuinfo_max_freq of the cores, in kHz; 0 when not readable. */
    private static long readMaxFreqKHz(int cores) {
        // Only the core indices below the count from availableProcessors are probed, and an
        // unreadable or non-numeric file just skips that core.
        long max = 0;
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.canRead()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                if (line != null) {
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                // this core tells nothing
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return max;
    }
}
