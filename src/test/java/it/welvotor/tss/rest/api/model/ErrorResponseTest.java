/*
 * Checks how ErrorResponse.from reads an error body. The keys error, Message and error_description
 * fill their fields, and errorDescription is the message, a newline, then the description; a
 * missing part, or an empty body, puts an empty string in its place.
 */
package it.welvotor.tss.rest.api.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorResponseTest {

    @Test
    public void messageAndDescriptionAreJoinedOnTwoLinesWithMissingPartsEmpty() {
        ErrorResponse both = ErrorResponse.from("{\"error\":\"invalid_grant\",\"error_description\":\"Bad password\",\"Message\":\"Refused\"}");
        assertEquals("invalid_grant", both.error);
        assertEquals("Refused\nBad password", both.errorDescription);
        assertEquals("Refused", both.message);
        assertEquals("Refused\n", ErrorResponse.from("{\"Message\":\"Refused\"}").errorDescription);
        assertEquals("\nBad password", ErrorResponse.from("{\"error_description\":\"Bad password\"}").errorDescription);
        ErrorResponse none = ErrorResponse.from("{}");
        assertEquals("\n", none.errorDescription);
        assertEquals("", none.message);
        assertEquals("\n", ErrorResponse.from("").errorDescription); // an empty error body
    }
}
