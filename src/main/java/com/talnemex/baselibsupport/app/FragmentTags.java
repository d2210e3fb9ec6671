/*
 * Defines shared string constants that serve as fragment tags for route-related fragments.
 */
package com.talnemex.baselibsupport.app;

/**
 * Class with fragments tags
 */
public class FragmentTags
{
    public static final String TAG_ROUTE_MINI_CONTROLLER = "tag_route_mini_controller";
    public static final String TAG_ROUTE_PLAYER_BEHAVIOR = "tag_route_player_behavior";
}
