/*
 * Empty abstract base type that the adjustment property classes extend.
 */
package com.seltavio.beautycamera.beautify.entity;

public abstract class BeautifyEntity {
}
