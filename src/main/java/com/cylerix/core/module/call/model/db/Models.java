/*
 * Builds the requery entity model named default from the $TYPE metadata of ErrorCaller,
 * MarkedRecord and Caller; reading each $TYPE first initializes that class.
 */
package com.cylerix.core.module.call.model.db;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {
    public static final EntityModel DEFAULT;

    static {
        EntityModelBuilder modelBuilder = new EntityModelBuilder("default");
        modelBuilder.addType(ErrorCaller.$TYPE);
        modelBuilder.addType(MarkedRecord.$TYPE);
        modelBuilder.addType(Caller.$TYPE);
        DEFAULT = modelBuilder.build();
    }
}
