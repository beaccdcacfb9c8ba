// Stand-in for jlog (com.jiongbull.jlog.storage.disk.DiskConfigs), not served by any registry:
// settings of the disk storage (capacity of the log folder in bytes).
package com.jiongbull.jlog.storage.disk;

public class DiskConfigs {

    private final long mCapacity;

    private DiskConfigs(Builder builder) {
        mCapacity = builder.mCapacity;
    }

    public long getCapacity() {
        return mCapacity;
    }

    public static class Builder {
        private long mCapacity = Long.MAX_VALUE;

        private Builder() {}

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setCapacity(long capacity) {
            mCapacity = capacity;
            return this;
        }

        public DiskConfigs build() {
            return new DiskConfigs(this);
        }
    }
}
