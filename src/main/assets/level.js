// Shared script of the level pages: hides five keys on the page at the given places (percent of the
// page's width and height, in pairs) and reports each find to the game through its bridge, jsAndroid.
function level(lvl, places) {
	var found = 0;
	document.body.style.cssText = 'position:absolute;top:0;left:0;right:0;bottom:0;margin:0;background:#3E2723';
	for (var i = 0; i < places.length; i += 2) {
		var key = document.createElement('div');
		key.style.cssText = 'position:absolute;width:28px;height:12px;background:#FFD54F;left:' + places[i] + '%;top:' + places[i + 1] + '%';
		key.onclick = function () {
			this.style.display = 'none';
			found++;
			jsAndroid.found();
			jsAndroid.setProgress(found);
			if (found == 5) jsAndroid.levelOver(lvl);
		};
		document.body.appendChild(key);
	}
}
