/*
 * Checks that a nano protobuf UserAddressBook with a repeated UserContact field survives
 * MessageNano.toByteArray and parseFrom, keeping the order and values of its contacts.
 */
package com.kuaishou.protobuf.contact.nano;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;
import org.junit.Test;

public class UserAddressBookTest {

    @Test
    public void nestedRepeatedMessagesSurviveWriteAndParse() throws Exception {
        UserAddressBook book = new UserAddressBook();
        book.userId = 4242L;
        UserContact first = new UserContact();
        first.contactName = "Ann";
        first.phoneHash = "h1";
        UserContact second = new UserContact();
        second.contactName = "Bo";
        book.userContact = new UserContact[] {first, second};

        UserAddressBook read = UserAddressBook.parseFrom(MessageNano.toByteArray(book));

        assertEquals(4242L, read.userId);
        assertEquals(2, read.userContact.length);
        assertEquals("Ann", read.userContact[0].contactName);
        assertEquals("h1", read.userContact[0].phoneHash);
        assertEquals("Bo", read.userContact[1].contactName);
        // The second contact's phoneHash was never set, and a nano string field reads back as its
        // empty default, not null.
        assertEquals("", read.userContact[1].phoneHash);
    }
}
