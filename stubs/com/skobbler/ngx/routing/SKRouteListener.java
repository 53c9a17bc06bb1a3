// Stand-in for the Skobbler map SDK: told when a route calculation ends.
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode { ROUTE_CANNOT_BE_CALCULATED }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer);

    void onOnlineRouteComputationHanging(int status);
}
