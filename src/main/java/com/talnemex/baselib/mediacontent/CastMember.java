/*
 * Contract for a credited person with a role, with role name constants and a Builder. The Builder
 * collects persons keyed by role string into an insertion-ordered map, the same map type
 * Movie.getCastMembers returns.
 */
package com.talnemex.baselib.mediacontent;

import android.support.annotation.NonNull;

import com.talnemex.baselib.mediacontent.simple.SimplePerson;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface CastMember {

	String UNDEFINED = "";

	String ACTOR = "actor";
	String DIRECTOR = "director";
	String PRODUCER = "producer";
	String EDITOR = "editor";
	String WRITER = "writer";
	String COMPOSER = "composer";
	String PRESENTER = "presenter";

	@NonNull
	String getId();

	@NonNull
	String getRole();

	@NonNull
	Person getPerson();

	class Builder {

		/**
		 * Keyed by role, so it holds one person per role: a second addActor replaces the first
		 * actor but keeps that role's original position in the LinkedHashMap order.
		 */
		private HashMap<String, Person> persons = new LinkedHashMap<>();

		public Builder addActor(@NonNull String... value) {
			return addPerson(CastMember.ACTOR, value);
		}

		public Builder addDirector(@NonNull String... value) {
			return addPerson(CastMember.DIRECTOR, value);
		}

		public Builder addProducer(@NonNull String... value) {
			return addPerson(CastMember.PRODUCER, value);
		}

		public Builder addEditor(@NonNull String... value) {
			return addPerson(CastMember.EDITOR, value);
		}

		public Builder addWriter(@NonNull String... value) {
			return addPerson(CastMember.WRITER, value);
		}

		public Builder addComposer(@NonNull String... value) {
			return addPerson(CastMember.COMPOSER, value);
		}

		public Builder addPresenter(@NonNull String... value) {
			return addPerson(CastMember.PRESENTER, value);
		}

		/**
		 * Returns the builder's own map, not a copy, so later add calls on this builder still
		 * change it.
		 */
		public HashMap<String, Person> build() {
			return persons;
		}

		// value[0] is the full name, optional value[1] is the person id
		private Builder addPerson(String role, @NonNull  String... value) {
			// Needs at least one value, and any value past the second is ignored. addDirector("A",
			// "7") stores SimplePerson("A", "7"), while addDirector("A") uses the name-only
			// constructor.
			if (value.length > 1) {
				persons.put(role, new SimplePerson(value[0], value[1]));
			} else {
				persons.put(role, new SimplePerson(value[0]));
			}
			return this;
		}

	}
}
