/*
 * Contract pairing a validity check with a formatting step, both given the token handler and raw
 * input.
 */
package com.tallevan.sehatkahani.components.nachos.filter;

import com.tallevan.sehatkahani.components.nachos.token.TokenHandler;

public interface TokenFilter {
    boolean isValid(TokenHandler tokenHandler, CharSequence input);

    CharSequence format(TokenHandler tokenHandler, CharSequence input);
}
