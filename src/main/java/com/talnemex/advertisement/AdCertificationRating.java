package com.talnemex.advertisement;

/**
 * The content's age rating as the ad request names it: the rating system and its tag (such as "MPAA", "PG-13").
 */
public interface AdCertificationRating {
    String getSystem();

    String getTag();
}
