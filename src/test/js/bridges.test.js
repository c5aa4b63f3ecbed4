// The page side of the bridge scripts, against fake FenbetroGeo and FenbetroDevice interfaces.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const vm = require('node:vm');

function load(script, globals) {
  const page = Object.assign({ navigator: {} }, globals);
  page.window = page;
  vm.runInNewContext(fs.readFileSync(`${__dirname}/../../main/assets/public/${script}`, 'utf8'), page);
  return page;
}

test('device calls resolve with the parsed answer, reject with the error, and events reach listeners', async () => {
  const calls = [];
  const page = load('device-bridge.js', { FenbetroDevice: new Proxy({}, { get: (t, name) => (id, arg) => calls.push([name, id, arg]) }) });
  const battery = page.fenbetroDevice.getBattery();
  const awake = page.fenbetroDevice.setKeepAwake(true);
  assert.deepStrictEqual(calls.map((c) => c[0] + ' ' + c[2]), ['getBattery ', 'setKeepAwake 1']);
  page.__fenbetro_device_cb(calls[0][1], '{"level":80}');
  page.__fenbetro_device_cb(calls[1][1], null, 'Not allowed');
  assert.strictEqual((await battery).level, 80);
  await assert.rejects(awake, /Not allowed/);

  const events = [];
  const listener = (data) => events.push(data.level);
  page.fenbetroDevice.addEventListener('batteryChange', listener);
  page.__fenbetro_device_event('batteryChange', '{"level":79}');
  page.fenbetroDevice.removeEventListener('batteryChange', listener);
  page.__fenbetro_device_event('batteryChange', '{"level":78}');
  assert.deepStrictEqual(events, [79]);
});

test('getCurrentPosition and watchPosition call back with positions and errors', () => {
  const calls = [];
  const record = (name) => () => calls.push(name);
  const page = load('geolocation-bridge.js', { FenbetroGeo: { getCurrentPosition: record('get'), startWatch: record('start'), stopWatch: record('stop') } });
  const geo = page.navigator.geolocation;
  const fix = { latitude: 48.1, longitude: 11.5, accuracy: 5, timestamp: 7 };
  const got = [];
  geo.getCurrentPosition((p) => got.push(['single', p.coords.latitude, p.timestamp]), (e) => got.push(['error', e.code]));
  page.__fenbetro_geo_single(fix);
  geo.getCurrentPosition(() => got.push(['unexpected']), (e) => got.push(['error', e.code, e.message]));
  page.__fenbetro_geo_single_error('Location permission not granted');
  page.__fenbetro_geo_single(fix);

  const id = geo.watchPosition((p) => got.push(['watch', p.coords.longitude]));
  page.__fenbetro_geo_callback(fix);
  geo.clearWatch(id);
  page.__fenbetro_geo_callback(fix);
  assert.deepStrictEqual(got, [['single', 48.1, 7], ['error', 1, 'Location permission not granted'], ['watch', 11.5]]);
  assert.deepStrictEqual(calls, ['get', 'get', 'start', 'stop']);
});
