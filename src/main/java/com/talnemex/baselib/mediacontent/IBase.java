package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * Интерфейс общий для всех объектов
 */
public interface IBase extends Parcelable {

	// Типы объектов контента
	int TYPE_CHANNEL = 101;
	/**
	 * MOVIE and FILM share 102, and SERIES and SERIAL share 103, so each pair cannot be told
	 * apart.
	 */
	int TYPE_MOVIE = 102;
	/**
	 * Switching on both names of a pair gives a duplicate case label.
	 */
	int TYPE_FILM = 102;
	int TYPE_SERIES = 103;
	int TYPE_SERIAL = 103;
	int TYPE_EMPTY = 104;
	int TYPE_EPISODE = 105;
	int TYPE_COLLECTION = 106;
	int TYPE_SHOW = 107;
	int TYPE_SEASON = 108;
	int TYPE_CONTENT_BUNDLE = 109;

	/**
	 * @return Идентификатор объекта
	 */
	String getId();

	/**
	 * @return Название объекта
	 */
	String getName();

	/**
	 * @return Описание объекта
	 */
	String getDescription();
}
