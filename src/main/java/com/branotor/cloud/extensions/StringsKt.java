/*
 * Holds 21 status strings in three groups, MXTINIT_, MXTSTART_ and MXTEND_, as private constants
 * that can be reached only through static getters. Because callers read the getters instead of the
 * fields, a changed value reaches them without recompiling the callers. The class keeps no state,
 * so there is nothing to set up and no call order to follow. Each string equals its field name,
 * except MXTSTART_CAMERAPERMISSIONPROMPTED.
 */
package com.branotor.cloud.extensions;

import androidx.annotation.NonNull;

public final class StringsKt {

    /**
     * The MXTINIT_ group has eight strings, and every value starts with that prefix, so a caller
     * can tell the group from the text before the first underscore.
     */
    @NonNull
    private static final String MXTINIT_CATALOGFAIL = "MXTINIT_CATALOGFAIL";

    @NonNull
    private static final String MXTINIT_FAIL = "MXTINIT_FAIL";
    @NonNull
    private static final String MXTINIT_ISACTIVE = "MXTINIT_ISACTIVE";
    @NonNull
    private static final String MXTINIT_INITIALIZED = "MXTINIT_INITIALIZED";
    @NonNull
    private static final String MXTINIT_DOWNLOADINGCATALOG = "MXTINIT_DOWNLOADINGCATALOG";
    @NonNull
    private static final String MXTINIT_CATALOGSUCCESS = "MXTINIT_CATALOGSUCCESS";
    @NonNull
    private static final String MXTINIT_UNSUPPORTEDDEVICE = "MXTINIT_UNSUPPORTEDDEVICE";
    @NonNull
    private static final String MXTINIT_INITIALIZING = "MXTINIT_INITIALIZING";

    /**
     * Twelve MXTSTART_ strings follow, and each value also starts with its group prefix.
     */
    @NonNull
    private static final String MXTSTART_ARCOREPROMPTED = "MXTSTART_ARCOREPROMPTED";
    @NonNull
    private static final String MXTSTART_CAMERAPERMISSIONSALLOWED = "MXTSTART_CAMERAPERMISSIONSALLOWED";
    /**
     * The value has an S after PERMISSION that the field and getter names lack, so any matching
     * must use "MXTSTART_CAMERAPERMISSIONSPROMPTED".
     */
    @NonNull
    private static final String MXTSTART_CAMERAPERMISSIONPROMPTED = "MXTSTART_CAMERAPERMISSIONSPROMPTED";
    @NonNull
    private static final String MXTSTART_ARCORENOTAVAILABLE = "MXTSTART_ARCORENOTAVAILABLE";
    @NonNull
    private static final String MXTSTART_CAMERAPERMISSIONSDENIED = "MXTSTART_CAMERAPERMISSIONSDENIED";
    @NonNull
    private static final String MXTSTART_ARCOREAVAILABLE = "MXTSTART_ARCOREAVAILABLE";
    @NonNull
    private static final String MXTSTART_BADINPUT = "MXTSTART_BADINPUT";
    @NonNull
    private static final String MXTSTART_DETAILINFO = "MXTSTART_DETAILINFO";
    @NonNull
    private static final String MXTSTART_VCNOTACTIVE = "MXTSTART_VCNOTACTIVE";
    @NonNull
    private static final String MXTSTART_RUNNING = "MXTSTART_RUNNING";
    @NonNull
    private static final String MXTSTART_MOREITEMS = "MXTSTART_MOREITEMS";
    @NonNull
    private static final String MXTSTART_LOADED = "MXTSTART_LOADED";

    /**
     * MXTEND_ has a single value, the only string outside the INIT and START groups.
     */
    @NonNull
    private static final String MXTEND_COMPLETE = "MXTEND_COMPLETE";

    /**
     * Getters are in alphabetical order by constant name, not in the declaration order above, and
     * each returns its constant unchanged.
     */
    public static final String getMXTEND_COMPLETE() {
        return MXTEND_COMPLETE;
    }

    public static final String getMXTINIT_CATALOGFAIL() {
        return MXTINIT_CATALOGFAIL;
    }

    public static final String getMXTINIT_CATALOGSUCCESS() {
        return MXTINIT_CATALOGSUCCESS;
    }

    public static final String getMXTINIT_DOWNLOADINGCATALOG() {
        return MXTINIT_DOWNLOADINGCATALOG;
    }

    public static final String getMXTINIT_FAIL() {
        return MXTINIT_FAIL;
    }

    public static final String getMXTINIT_INITIALIZED() {
        return MXTINIT_INITIALIZED;
    }

    public static final String getMXTINIT_INITIALIZING() {
        return MXTINIT_INITIALIZING;
    }

    public static final String getMXTINIT_ISACTIVE() {
        return MXTINIT_ISACTIVE;
    }

    public static final String getMXTINIT_UNSUPPORTEDDEVICE() {
        return MXTINIT_UNSUPPORTEDDEVICE;
    }

    public static final String getMXTSTART_ARCOREAVAILABLE() {
        return MXTSTART_ARCOREAVAILABLE;
    }

    public static final String getMXTSTART_ARCORENOTAVAILABLE() {
        return MXTSTART_ARCORENOTAVAILABLE;
    }

    public static final String getMXTSTART_ARCOREPROMPTED() {
        return MXTSTART_ARCOREPROMPTED;
    }

    public static final String getMXTSTART_BADINPUT() {
        return MXTSTART_BADINPUT;
    }

    /**
     * Callers comparing a received string should use this return value directly, never a literal
     * built from the getter's name.
     */
    public static final String getMXTSTART_CAMERAPERMISSIONPROMPTED() {
        return MXTSTART_CAMERAPERMISSIONPROMPTED;
    }

    public static final String getMXTSTART_CAMERAPERMISSIONSALLOWED() {
        return MXTSTART_CAMERAPERMISSIONSALLOWED;
    }

    public static final String getMXTSTART_CAMERAPERMISSIONSDENIED() {
        return MXTSTART_CAMERAPERMISSIONSDENIED;
    }

    public static final String getMXTSTART_DETAILINFO() {
        return MXTSTART_DETAILINFO;
    }

    public static final String getMXTSTART_LOADED() {
        return MXTSTART_LOADED;
    }

    public static final String getMXTSTART_MOREITEMS() {
        return MXTSTART_MOREITEMS;
    }

    public static final String getMXTSTART_RUNNING() {
        return MXTSTART_RUNNING;
    }

    /**
     * Last getter; all 21 return values are distinct, so each can serve as a unique map key or
     * switch case.
     */
    public static final String getMXTSTART_VCNOTACTIVE() {
        return MXTSTART_VCNOTACTIVE;
    }
}
