package com.talnemex.v3.interactors.movies

/** Observes a movie's details screen state: the movie, its favorite status, recommendations and watch availability. */
typealias ObserveMovieDetailsInteractor = ObserveMovieDetailsStateInteractor
