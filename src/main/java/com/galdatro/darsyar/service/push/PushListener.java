/*
 * Declares an empty class with no fields or methods.
 */
package com.galdatro.darsyar.service.push;

public class PushListener {
}
