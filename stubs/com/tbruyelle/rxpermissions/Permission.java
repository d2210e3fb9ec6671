// Stands in for com.tbruyelle.rxpermissions (RxPermissions 0.9, RxJava 1): one permission's answer.
package com.tbruyelle.rxpermissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
