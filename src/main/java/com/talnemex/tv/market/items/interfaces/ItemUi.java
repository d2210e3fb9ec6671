package com.talnemex.tv.market.items.interfaces;

/**
 * Объект пользовательского интерфейса - логотип, имя и описание.
 */
public interface ItemUi extends ItemBrowsable {

    /**
     * Url логотипа.
     *
     * @param kind вариант логотипа
     * @return логотип по Url
     */
    String getLogoUrl(int kind);

    /**
     * Same contract as the inherited getName; redeclaring it adds no new requirement for
     * implementers.
     */
    @Override
    String getName();

    /**
     * Текстовое описание
     */
    String getDescription();
}
