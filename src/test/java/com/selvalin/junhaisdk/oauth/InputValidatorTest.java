/*
 * Checks InputValidator's static rules against fixed inputs: which name type a string is given,
 * whether a name is valid, and which passwords, SMS codes and strings without spaces pass.
 */
package com.selvalin.junhaisdk.oauth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    @Test
    public void userNameTypesAreTriedPhoneEmailCustomOneClickInOrder() {
        // Each valid sample maps to exactly one type: eleven digits starting with 1 is a phone
        // number, while ten digits starting with 1 is a one-click name.
        assertEquals(InputValidator.PHONE_NUMBER, InputValidator.validatUserNameType("13800001111"));
        assertEquals(InputValidator.EMAIL, InputValidator.validatUserNameType("a.b-c@mail.example.com"));
        assertEquals(InputValidator.CUSTOM_NAME, InputValidator.validatUserNameType("abc123"));
        assertEquals(InputValidator.ONE_CLICK, InputValidator.validatUserNameType("1234567890"));
        String[] invalid = {"23800001111", "138000011", "a@mail..com", "a@mail.c", "1abcde", "abcdef",
                "abc12", "abcdef1234567", "12345abcde", ""};
        // Each rejected sample must give INVALID_NAME and also fail validateUserName; the sample
        // is the assertion message, so a failure names the input.
        for (String name : invalid) {
            assertEquals(name, InputValidator.INVALID_NAME, InputValidator.validatUserNameType(name));
            assertFalse(name, InputValidator.validateUserName(name));
        }
        assertTrue(InputValidator.validateUserName("abc123"));
    }

    @Test
    public void passwordSmsCodeAndSpaceRules() {
        // Length bounds for passwords are 6 to 20: five characters fail, six pass even when the
        // last is a space, twenty pass and twenty-one fail.
        assertFalse(InputValidator.validatePassword("12345"));
        assertTrue(InputValidator.validatePassword("12345 "));
        assertTrue(InputValidator.validatePassword("12345678901234567890"));
        assertFalse(InputValidator.validatePassword("123456789012345678901"));

        // A code passes only as exactly six digits, with a leading zero allowed.
        assertTrue(InputValidator.validateSMSCode("012345"));
        assertFalse(InputValidator.validateSMSCode("12345"));
        assertFalse(InputValidator.validateSMSCode("12345a"));
        assertFalse(InputValidator.validateSMSCode(""));

        assertTrue(InputValidator.isNotContainSpace("abc"));
        assertFalse(InputValidator.isNotContainSpace("a c"));
        // The empty string counts as not passing, so this check also rejects blank input.
        assertFalse(InputValidator.isNotContainSpace(""));
    }
}
