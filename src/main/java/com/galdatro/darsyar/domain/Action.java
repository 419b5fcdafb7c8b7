/*
 * Lists the two actions a caller can request: IntroduceToFriends or None.
 */
package com.galdatro.darsyar.domain;

public enum Action {
    IntroduceToFriends,
    None
}
