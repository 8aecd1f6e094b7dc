/*
 * Declares an empty class with no fields or methods; the deck itself lives in GameSession.
 */
package com.yourname.poker.util;

public class CardDeck { }
