// Gives the gateway's pages navigator.geolocation over the app's FenbetroGeo interface.
(function () {
  if (!window.FenbetroGeo || window.__fenbetro_geo_single) return;
  var pending = [];
  var watchers = {};
  var nextWatchId = 1;

  function toPosition(fix) {
    return {
      coords: {
        latitude: fix.latitude,
        longitude: fix.longitude,
        accuracy: fix.accuracy,
        altitude: fix.altitude,
        altitudeAccuracy: fix.altitudeAccuracy,
        heading: fix.heading,
        speed: fix.speed
      },
      timestamp: fix.timestamp
    };
  }

  function takePending() {
    var calls = pending;
    pending = [];
    return calls;
  }

  window.__fenbetro_geo_single = function (fix) {
    takePending().forEach(function (call) { call.success(toPosition(fix)); });
  };

  window.__fenbetro_geo_single_error = function (message) {
    // 1 is PERMISSION_DENIED, 2 POSITION_UNAVAILABLE
    var error = { code: /permission/i.test(message) ? 1 : 2, message: String(message) };
    takePending().forEach(function (call) { if (call.error) call.error(error); });
  };

  window.__fenbetro_geo_callback = function (fix) {
    Object.keys(watchers).forEach(function (id) { watchers[id](toPosition(fix)); });
  };

  var geolocation = {
    getCurrentPosition: function (success, error) {
      pending.push({ success: success, error: error });
      window.FenbetroGeo.getCurrentPosition();
    },
    watchPosition: function (success) {
      var id = nextWatchId++;
      watchers[id] = success;
      window.FenbetroGeo.startWatch();
      return id;
    },
    clearWatch: function (id) {
      delete watchers[id];
      if (Object.keys(watchers).length === 0) window.FenbetroGeo.stopWatch();
    }
  };
  Object.defineProperty(navigator, 'geolocation', { value: geolocation, configurable: true });
})();
