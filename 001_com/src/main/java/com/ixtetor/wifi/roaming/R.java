package com.ixtetor.wifi.roaming;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200f3;
    }
    public static final class layout {
        public static final int main=0x7f030050;
    }
    public static final class raw {
        public static final int roamingcfg=0x7f050000;
        public static final int roamingimpl=0x7f050003;
        public static final int roamingpb=0x7f050004;
    }
    public static final class string {
        public static final int app_name=0x7f0b000e;
        public static final int hello=0x7f0b000d;
    }
}
