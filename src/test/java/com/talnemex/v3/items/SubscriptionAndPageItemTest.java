/*
 * Tests how SubscriptionItem maps SubscriptionDto and how PageItem makes built-in pages. dto
 * builds a subscription whose product id is p- plus the id and whose plan id is plan- plus the id.
 * It also sets the given status and autorenew flag and a fixed expiry timestamp.
 */
package com.talnemex.v3.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnemex.v3.dto.NamedDto;
import com.talnemex.v3.dto.NestedProductDto;
import com.talnemex.v3.dto.subscriptions.SubscriptionDto;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SubscriptionAndPageItemTest {

    private static SubscriptionDto dto(String id, String status, boolean autorenew) {
        return new SubscriptionDto(id, status, new NestedProductDto("plan-" + id, new NamedDto("p-" + id, "Product " + id)),
                null, new SubscriptionDto.AutorenewDto(autorenew), "2030-01-31T00:00:00Z");
    }

    @Test
    public void onlyActiveKeepsActiveAndOnHoldSubscriptions() {
        // true as the second argument keeps only active and on_hold, in input order, so canceled
        // drops out.
        List<SubscriptionItem> items = SubscriptionItem.fromDtos(
                Arrays.asList(dto("1", "active", true), dto("2", "canceled", false), dto("3", "on_hold", true)), true);
        assertEquals(2, items.size());
        assertEquals("p-1", items.get(0).getProduct().getId());
        // The on_hold item keeps its place but grants no access.
        assertFalse(items.get(1).isAccessGranted());
    }

    @Test
    public void missingOptionalFieldsGiveANonRenewingSubscription() {
        // A DTO with every optional field absent.
        SubscriptionItem item = SubscriptionItem.fromDto(new SubscriptionDto());
        assertFalse(item.isActive());
        assertFalse(item.getCancelable());
        assertNull(item.getExpirationLabel());
    }

    @Test
    public void expirationShownOnlyWhenNotRenewing() {
        assertNull(SubscriptionItem.fromDto(dto("1", "active", true)).getExpirationLabel());
        // Without autorenew, the label is the date part of the expiry timestamp; with autorenew
        // there is none.
        assertEquals("2030-01-31", SubscriptionItem.fromDto(dto("1", "active", false)).getExpirationLabel());
    }

    @Test
    public void builtInPageIsRoutedByItsKey() {
        // Key settings yields a BuiltIn page that keeps both the id and the key.
        PageItem page = PageItem.createBuiltInPage("id", "settings", null, "Settings", 0);
        assertTrue(page instanceof PageItem.BuiltIn);
        assertEquals("settings", page.getKey());
        assertEquals("id", page.getId());
    }
}
