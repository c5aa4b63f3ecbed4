// Gives the gateway's pages window.fenbetroDevice over the app's FenbetroDevice interface:
// fenbetroDevice.<method>(arg) returns a promise of the parsed answer, and
// fenbetroDevice.addEventListener(name, listener) receives the pushed events.
(function () {
  if (!window.FenbetroDevice || window.fenbetroDevice) return;
  var pending = {};
  var listeners = {};
  var nextId = 1;

  window.__fenbetro_device_cb = function (id, json, error) {
    var call = pending[id];
    if (!call) return;
    delete pending[id];
    if (json == null) call.reject(new Error(error || 'Unknown error'));
    else call.resolve(JSON.parse(json));
  };

  window.__fenbetro_device_event = function (name, json) {
    (listeners[name] || []).slice().forEach(function (listener) { listener(JSON.parse(json)); });
  };

  var api = {
    addEventListener: function (name, listener) {
      (listeners[name] = listeners[name] || []).push(listener);
    },
    removeEventListener: function (name, listener) {
      listeners[name] = (listeners[name] || []).filter(function (l) { return l !== listener; });
    }
  };

  window.fenbetroDevice = new Proxy(api, {
    get: function (target, method) {
      if (method in target) return target[method];
      return function (arg) {
        return new Promise(function (resolve, reject) {
          var id = 'cb' + nextId++;
          pending[id] = { resolve: resolve, reject: reject };
          // Switches travel as "1" and "0", numbers and names as text
          var text = arg === true ? '1' : arg === false ? '0' : arg == null ? '' : String(arg);
          window.FenbetroDevice[method](id, text);
        });
      };
    }
  });
})();
