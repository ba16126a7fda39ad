/*
 * Empty bean class: it declares no fields, constructors or methods.
 */
package com.calnedor.hang.rtprinter.bean;

public class DocBean {
}
