package com.talnemex.v3.items.payments

import com.talnemex.difflist.Diffable
import com.talnemex.v3.items.CardItem
import java.io.Serializable

/** A way to pay for a plan; [type] is the payment_method_type the API names it by. */
sealed class PaymentMethodItem(val type: String) : Serializable, Diffable {
    abstract val title: String?

    /** A method is known by its type; a saved card by its own id. */
    override val id: String get() = type

    /** Paid at once, without a page of its own. */
    abstract val canPayImmediate: Boolean

    /** What is charged at once must be accepted first: the method charges at once and shows no price itself. */
    open val warningRequired: Boolean get() = canPayImmediate
}

/** Charged to the phone bill. */
data class OperatorPaymentMethodItem(override val title: String? = null) : PaymentMethodItem("operator") {
    override val canPayImmediate get() = true
}

/** Charged to a card the user has bound before. */
data class ExistingCardPaymentMethodItem(val card: CardItem) : PaymentMethodItem("existing_card") {
    override val id: String get() = card.id
    override val title: String? get() = card.brand
    override val canPayImmediate get() = true
}

/** Paid by a promo code. */
data class PromoPaymentMethodItem(override val title: String? = null) : PaymentMethodItem("promo_code") {
    override val canPayImmediate get() = true
    override val warningRequired get() = false
}

/** Bought in the app store; [id] is the store's sku. */
data class InAppPaymentMethod(override val id: String, override val title: String? = null) : PaymentMethodItem("in_app") {
    override val canPayImmediate get() = true
    override val warningRequired get() = false
}

/** Paid on a page of its own (see [IndirectPaymentItem]). */
sealed class IndirectPaymentMethodItem(type: String) : PaymentMethodItem(type) {
    override val canPayImmediate get() = false
}

data class CashPaymentMethod(override val title: String? = null) : IndirectPaymentMethodItem("cash")

open class NewCardPaymentMethod(override val title: String? = null, type: String = "new_card") : IndirectPaymentMethodItem(type) {
    override fun equals(other: Any?) = other is NewCardPaymentMethod && other.javaClass == javaClass && other.title == title
    override fun hashCode() = type.hashCode() * 31 + title.hashCode()
}

class MellatNewCardPayment(title: String? = null) : NewCardPaymentMethod(title, "mellat_new_card")

data class ExternalPaymentMethod(override val title: String? = null) : IndirectPaymentMethodItem("external")
