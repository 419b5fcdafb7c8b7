/*
 * Lists the two language values, Fa and En.
 */
package com.galdatro.darsyar.domain;

public enum Language {
    Fa,
    En
}
