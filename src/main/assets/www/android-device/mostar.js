// Page side of the native bridge: the functions native code calls in a page (sync, trigger,
// recieve, respond) and the calls a page makes (exec, register, notify).
(function () {
    var context = {}, handlers = {}, callbacks = {}, nextId = 1;
    var mostar = window.mostar = {
        exec: function (command, data, callback) {
            var id = 0;
            if (callback) { id = nextId++; callbacks[id] = callback; }
            window.__mostar.exec(JSON.stringify([id, command, data === undefined ? null : data, []]));
        },
        respond: function (id, type, data) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) callback(type, data);
        },
        trigger: function (name, data) {
            if (name === 'mostar.context') context = data || {};
            if (!handlers[name]) return false;
            handlers[name](data);
            return true;
        },
        recieve: function (name, data) { return mostar.trigger(name, data); },
        sync: function () { return JSON.stringify(context); },
        register: function (name, handler) {
            handlers[name] = handler;
            mostar.exec('mostar.notification', { s: name, r: true });
        },
        notify: function (name, data) { mostar.exec('mostar.notification', { t: name, d: data || {} }); },
        pushPage: function (url, title) { mostar.exec('ui.pushPage', { u: url, t: title }); }
    };
    window.addEventListener('load', function () {
        mostar.exec('mostar.init', null, function (type, data) {
            var init = data && JSON.parse(data);
            context = (init && init.c) || {};
            mostar.exec('mostar.ready');
        });
    });
})();
