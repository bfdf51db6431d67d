/*
 * Three-valued enum naming an add, subtract or delete action.
 */
package com.obreto.netops.app.adapter;

public enum AddSubDelete {
    ADD,SUB,DELETE
}
