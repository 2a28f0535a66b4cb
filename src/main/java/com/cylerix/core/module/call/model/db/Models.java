package com.cylerix.core.module.call.model.db;

import g.b.r.e_2;
import g.b.r.f_2;

public class Models {
    public static final e_2 DEFAULT;

    static {
        f_2 modelBuilder = new f_2("default");
        // Each $TYPE reference first runs that class's static block.
        modelBuilder.a(ErrorCaller.$TYPE);
        modelBuilder.a(MarkedRecord.$TYPE);
        modelBuilder.a(Caller.$TYPE);
        DEFAULT = modelBuilder.a();
    }
}
