/*
 * The app's epub reader page in its plainest form. One spine item at a time is shown in an
 * iframe and laid out in columns one screen wide; a page is one screen. Positions are CFIs of the
 * form "/4/2/6:12": the even steps of element children from the root element (/4 is body) and,
 * after ":", a character offset in that element's text.
 *
 * Commands come as ReadiumSDK.* (see BookController); answers go to LauncherUI (EpubInterface).
 */
(function () {

	// The page's $(document).ready(fn), the one jQuery call the app makes.
	window.$ = function (target) {
		return {
			ready: function (fn) {
				if (document.readyState !== 'loading') {
					fn();
				} else {
					document.addEventListener('DOMContentLoaded', fn);
				}
			}
		};
	};

	var app = window.LauncherUI;
	var state = {
		rootUrl: '',
		items: [],
		index: -1,
		page: 0,
		pageCount: 1,
		settings: { fontSize: 100, columnGap: 20, isSyntheticSpread: false },
		night: false,
		searchMode: false,
		pending: null
	};

	function frame() {
		return document.getElementById('epubContentIframe');
	}

	function doc() {
		return frame().contentDocument;
	}

	function item() {
		return state.items[state.index];
	}

	function width() {
		return document.documentElement.clientWidth;
	}

	function step() {
		return state.settings.isSyntheticSpread ? width() + state.settings.columnGap : width();
	}

	function indexOfIdref(idref) {
		for (var i = 0; i < state.items.length; i++) {
			if (state.items[i].idref === idref) {
				return i;
			}
		}
		return -1;
	}

	function normalize(path) {
		var out = [];
		path.split('/').forEach(function (part) {
			if (part === '..') {
				out.pop();
			} else if (part !== '' && part !== '.') {
				out.push(part);
			}
		});
		return out.join('/');
	}

	function folder(href) {
		var slash = href.lastIndexOf('/');
		return slash < 0 ? '' : href.substring(0, slash + 1);
	}

	// ---- CFIs ----

	function elementChildren(el) {
		var out = [];
		for (var n = el.firstChild; n; n = n.nextSibling) {
			if (n.nodeType === 1) {
				out.push(n);
			}
		}
		return out;
	}

	function elementCfi(el) {
		var steps = [];
		var root = el.ownerDocument.documentElement;
		while (el && el !== root) {
			steps.unshift((elementChildren(el.parentNode).indexOf(el) + 1) * 2);
			el = el.parentNode;
		}
		return '/' + steps.join('/');
	}

	function textOffset(el, node, offset) {
		var count = 0;
		var walker = el.ownerDocument.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false);
		for (var t = walker.nextNode(); t; t = walker.nextNode()) {
			if (t === node) {
				return count + offset;
			}
			count += t.nodeValue.length;
		}
		return count;
	}

	function pointCfi(node, offset) {
		var el = node.nodeType === 1 ? node : node.parentNode;
		return elementCfi(el) + ':' + (node.nodeType === 1 ? 0 : textOffset(el, node, offset));
	}

	function resolveElement(d, cfi) {
		var path = String(cfi).replace(/\[[^\]]*\]/g, '').split('@')[0].split(':')[0];
		var el = d.documentElement;
		path.split('/').forEach(function (s) {
			var n = parseInt(s, 10);
			if (!isNaN(n) && el) {
				el = elementChildren(el)[n / 2 - 1] || el;
			}
		});
		return el;
	}

	function resolvePoint(d, cfi) {
		var el = resolveElement(d, cfi);
		var offset = parseInt(String(cfi).split(':')[1] || '0', 10);
		var walker = d.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false);
		for (var t = walker.nextNode(); t; t = walker.nextNode()) {
			if (offset <= t.nodeValue.length) {
				return { node: t, offset: offset };
			}
			offset -= t.nodeValue.length;
		}
		return { node: el, offset: 0 };
	}

	function pageOfNode(node) {
		var el = node.nodeType === 1 ? node : node.parentNode;
		var left = el.getBoundingClientRect().left + frame().contentWindow.pageXOffset;
		return Math.max(0, Math.min(state.pageCount - 1, Math.floor(left / step())));
	}

	// ---- layout ----

	function applyLayout() {
		var d = doc();
		if (!d || !d.documentElement) {
			return;
		}
		var s = state.settings;
		var html = d.documentElement;
		var columnWidth = s.isSyntheticSpread ? (width() - s.columnGap) / 2 : width();
		html.style.height = document.documentElement.clientHeight + 'px';
		html.style.margin = '0';
		html.style.columnWidth = html.style.webkitColumnWidth = columnWidth + 'px';
		html.style.columnGap = html.style.webkitColumnGap = (s.isSyntheticSpread ? s.columnGap : 0) + 'px';
		html.style.columnFill = 'auto';
		html.style.fontSize = s.fontSize + '%';
		html.style.background = state.night ? '#000000' : '#ffffff';
		html.style.color = state.night ? '#cccccc' : '#000000';
		if (d.body) {
			d.body.style.margin = '0';
			d.body.style.padding = '0 ' + (s.isSyntheticSpread ? 0 : s.columnGap / 2) + 'px';
		}
		state.pageCount = Math.max(1, Math.ceil(html.scrollWidth / step()));
	}

	function showPage(page) {
		state.page = Math.max(0, Math.min(state.pageCount - 1, page));
		frame().contentWindow.scrollTo(state.page * step(), 0);
		if (app) {
			app.onPaginationChanged(JSON.stringify({ openPages: [{
				idref: item().idref, spineItemPageIndex: state.page, spineItemPageCount: state.pageCount }] }));
		}
	}

	// Book videos play from the app's local server, by their path from the package folder.
	function pointMediaToServer(d) {
		var base = folder(item().href);
		Array.prototype.forEach.call(d.querySelectorAll('video[src], audio[src], source[src]'), function (el) {
			var src = el.getAttribute('src');
			if (!/^[a-z]+:/i.test(src)) {
				el.setAttribute('src', 'http://localhost:8765/' + normalize(base + src));
			}
		});
		Array.prototype.forEach.call(d.querySelectorAll('img'), function (img) {
			img.addEventListener('click', function () {
				if (app) {
					app.onImageTapped(img.src);
				}
			});
		});
	}

	function loadItem(index, pending) {
		state.index = Math.max(0, Math.min(state.items.length - 1, index));
		state.pending = pending || { page: 0 };
		frame().src = state.rootUrl + item().href;
	}

	function onItemLoaded() {
		if (state.index < 0) {
			return;
		}
		var d = doc();
		pointMediaToServer(d);
		applyLayout();
		var pending = state.pending || { page: 0 };
		state.pending = null;
		var page = 0;
		if (pending.last) {
			page = state.pageCount - 1;
		} else if (pending.cfi) {
			page = pageOfNode(resolvePoint(d, pending.cfi).node);
		} else if (pending.fragment && d.getElementById(pending.fragment)) {
			page = pageOfNode(d.getElementById(pending.fragment));
		} else if (pending.page) {
			page = pending.page;
		}
		showPage(page);
		if (state.searchMode && app) {
			if (state.index === state.items.length - 1) {
				app.onLastSpineItemReached();
			}
			app.onSpineItemLoaded(item().idref);
		}
	}

	function openByIdref(idref, pending) {
		var i = indexOfIdref(idref);
		if (i === state.index && frame().contentDocument && !state.pending) {
			state.pending = pending;
			onItemLoaded();
		} else {
			loadItem(i < 0 ? 0 : i, pending);
		}
	}

	function openContentUrl(contentRefUrl, sourceFileHref) {
		var parts = String(contentRefUrl).split('#');
		var href = normalize(folder(String(sourceFileHref || '')) + decodeURI(parts[0]));
		for (var i = 0; i < state.items.length; i++) {
			if (normalize(decodeURI(state.items[i].href)) === href) {
				loadItem(i, { fragment: parts[1] });
				return;
			}
		}
		loadItem(0, { page: 0 });
	}

	function selectionBounds(range) {
		var rects = range.getClientRects();
		if (!rects.length || !app) {
			return;
		}
		var r = window.devicePixelRatio || 1;
		var first = rects[0];
		var last = rects[rects.length - 1];
		app.onSelectionBounds(Math.round(first.left * r), Math.round(first.bottom * r),
				Math.round(last.right * r), Math.round(last.bottom * r));
	}

	function caretAt(d, x, y) {
		var r = window.devicePixelRatio || 1;
		return d.caretRangeFromPoint(x / r, y / r);
	}

	function currentStartElement() {
		var d = doc();
		var all = d.body ? d.body.getElementsByTagName('*') : [];
		for (var i = 0; i < all.length; i++) {
			var rect = all[i].getBoundingClientRect();
			if (rect.left >= 0 && rect.left < width() && all[i].textContent.trim().length > 0
					&& elementChildren(all[i]).length === 0) {
				return all[i];
			}
		}
		return d.body;
	}

	window.ReadiumSDK = {
		reader: {
			openBook: function (packageData, openPageRequest) {
				// "OPS\\/" from the app is the folder "OPS/" ("\\/" alone: the package is at the top).
				state.rootUrl = String(packageData.rootUrl || '').replace(/\\/g, '');
				state.items = packageData.spine.items;
				var req = openPageRequest || {};
				frame().onload = onItemLoaded;
				if (req.contentRefUrl) {
					openContentUrl(req.contentRefUrl, req.sourceFileHref);
				} else if (req.idref) {
					var i = indexOfIdref(req.idref);
					loadItem(i < 0 ? 0 : i, { page: req.spineItemPageIndex || 0 });
				} else {
					loadItem(0, { page: 0 });
				}
			},
			openContentUrl: openContentUrl,
			openSpineItemPage: function (idref, pageIndex) {
				openByIdref(idref, { page: pageIndex });
			},
			openSpineItemElementCfi: function (idref, cfi) {
				openByIdref(idref, { cfi: cfi });
			},
			getCurrentPageCfi: function () {
				if (app && item() && doc()) {
					app.onCurrentPageCfi(item().idref, elementCfi(currentStartElement()));
				}
			},
			openPageLeft: function () {
				if (state.page > 0) {
					showPage(state.page - 1);
				} else if (state.index > 0) {
					loadItem(state.index - 1, { last: true });
				}
			},
			openPageRight: function () {
				if (state.page < state.pageCount - 1) {
					showPage(state.page + 1);
				} else if (state.index < state.items.length - 1) {
					loadItem(state.index + 1, { page: 0 });
				}
			},
			updateSettings: function (settings) {
				for (var key in settings) {
					state.settings[key] = settings[key];
				}
				if (item() && doc()) {
					applyLayout();
					showPage(state.page);
				}
			},
			setSearchMode: function (on) {
				state.searchMode = on;
			},
			getSpineItemCount: function () {
				if (app) {
					app.onSpineItemCount(state.items.length);
				}
			},
			openFirstPageInBook: function () {
				loadItem(0, { page: 0 });
			},
			openNextSpineItem: function () {
				if (state.index < state.items.length - 1) {
					loadItem(state.index + 1, { page: 0 });
				}
			}
		},

		iday: function () {
			state.night = false;
			applyLayout();
		},

		inight: function () {
			state.night = true;
			applyLayout();
		},

		// The selected range, or with nothing selected the start of the shown page.
		ibookmark: function () {
			var d = doc();
			var sel = d.getSelection();
			var start, end, text;
			if (sel && sel.rangeCount && !sel.isCollapsed) {
				var range = sel.getRangeAt(0);
				start = pointCfi(range.startContainer, range.startOffset);
				end = pointCfi(range.endContainer, range.endOffset);
				text = range.toString();
			} else {
				var el = currentStartElement();
				start = end = elementCfi(el) + ':0';
				text = el.textContent.trim().substring(0, 80);
			}
			if (app) {
				app.onBookmarkSelection(item().idref, start, end, text);
			}
		},

		iunselect: function () {
			var sel = doc() && doc().getSelection();
			if (sel) {
				sel.removeAllRanges();
			}
		},

		// Selects the word at (x, y), in view pixels.
		iselectinit: function (x, y) {
			var d = doc();
			var range = caretAt(d, x, y);
			if (!range || range.startContainer.nodeType !== 3) {
				return;
			}
			var text = range.startContainer.nodeValue;
			var a = range.startOffset, b = range.startOffset;
			while (a > 0 && /\S/.test(text.charAt(a - 1))) {
				a--;
			}
			while (b < text.length && /\S/.test(text.charAt(b))) {
				b++;
			}
			range.setStart(range.startContainer, a);
			range.setEnd(range.startContainer, b);
			var sel = d.getSelection();
			sel.removeAllRanges();
			sel.addRange(range);
			selectionBounds(range);
		},

		// Selects from (x1, y1) to (x2, y2), in view pixels (the selection handles).
		iselect: function (x1, y1, x2, y2) {
			var d = doc();
			var from = caretAt(d, x1, y1);
			var to = caretAt(d, x2, y2);
			if (!from || !to) {
				return;
			}
			var range = d.createRange();
			range.setStart(from.startContainer, from.startOffset);
			range.setEnd(to.startContainer, to.startOffset);
			var sel = d.getSelection();
			sel.removeAllRanges();
			sel.addRange(range);
		},

		iaddToSelection: function (startCfi, endCfi) {
			var d = doc();
			var from = resolvePoint(d, startCfi);
			var to = resolvePoint(d, endCfi);
			var range = d.createRange();
			range.setStart(from.node, from.offset);
			range.setEnd(to.node, to.offset);
			var sel = d.getSelection();
			sel.removeAllRanges();
			sel.addRange(range);
		},

		// Every match of the words (any case) in the shown spine item.
		isearchInCurrentSpineItem: function (words) {
			var d = doc();
			var results = [];
			var needle = String(words).toLowerCase();
			var walker = d.createTreeWalker(d.body, NodeFilter.SHOW_TEXT, null, false);
			for (var t = walker.nextNode(); t && needle.length; t = walker.nextNode()) {
				var hay = t.nodeValue.toLowerCase();
				for (var at = hay.indexOf(needle); at >= 0; at = hay.indexOf(needle, at + needle.length)) {
					results.push({
						idRef: item().idref,
						startCfi: pointCfi(t, at),
						endCfi: pointCfi(t, at + needle.length),
						text: t.nodeValue.substring(Math.max(0, at - 40), at + needle.length + 40).trim()
					});
				}
			}
			if (app) {
				app.onSearchResults(JSON.stringify(results), results.length);
			}
		},

		// {"data": [start1, end1, start2, end2, ...]} -> {"data": [{"page": n}, ...]}, one per pair.
		iupdateNotes: function (input) {
			var d = doc();
			var cfis = JSON.parse(input).data;
			var pages = [];
			for (var i = 0; i + 1 < cfis.length; i += 2) {
				pages.push({ page: pageOfNode(resolvePoint(d, cfis[i]).node) });
			}
			if (app) {
				app.onNotesUpdated(JSON.stringify({ data: pages }));
			}
		},

		onAssetMissing: function (path) {
			var d = doc();
			var name = String(path).split('/').pop();
			Array.prototype.forEach.call(d.querySelectorAll('img, video, audio, source'), function (el) {
				var src = el.getAttribute('src') || '';
				if (src.split('/').pop() === name) {
					el.setAttribute('alt', 'Missing: ' + name);
					el.removeAttribute('src');
				}
			});
		},

		closeVideo: function () {
			var d = doc();
			if (d) {
				Array.prototype.forEach.call(d.querySelectorAll('video, audio'), function (el) {
					el.pause();
				});
			}
		}
	};
})();
