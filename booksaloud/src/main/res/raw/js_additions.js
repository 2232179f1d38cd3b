// AudioBook: the page side of BookReadingFragment. Paragraphs are the chapter's <p> elements;
// each may carry its audio start time in data-begin ("mm:ss.SSS" or "HH:mm:ss.SSS").
// Answers go back through document.location = 'x-ripol-audiobook://<command>?<name>=<value>...'.
var AudioBook = {
	sizes: {level1: '80%', level2: '90%', level3: '100%', level4: '120%', level5: '140%', level6: '170%'},
	current: -1,
	paragraphs: function () { return document.getElementsByTagName('p'); },
	send: function (cmd, query) { document.location = 'x-ripol-audiobook://' + cmd + (query ? '?' + query : ''); },
	begin: function (i) {
		var p = this.paragraphs();
		return (i >= 0 && i < p.length && p[i].getAttribute('data-begin')) || '00:00.000';
	},
	setFont: function (family) { document.body.style.fontFamily = family; },
	setBackground: function (mode) {
		var dark = mode == 'dark';
		document.body.style.backgroundColor = dark ? '#202020' : '#FFFFFF';
		document.body.style.color = dark ? '#E0E0E0' : '#202020';
	},
	setFontSize: function (level) { document.body.style.fontSize = this.sizes[level] || '100%'; },
	getTimestamps: function () {
		var list = [];
		for (var i = 0; i < this.paragraphs().length; i++) list.push(this.begin(i));
		return encodeURIComponent(list.join(','));
	},
	scrollToParagraph: function (i) {
		var p = this.paragraphs();
		if (i >= 0 && i < p.length) p[i].scrollIntoView(true);
	},
	mark: function (i) {
		var p = this.paragraphs();
		if (this.current >= 0 && this.current < p.length) p[this.current].style.backgroundColor = '';
		this.current = i;
		if (i >= 0 && i < p.length) p[i].style.backgroundColor = '#FFF59D';
		this.scrollToParagraph(i);
	},
	play: function (cmd, i) {
		this.mark(i);
		this.send(cmd, 'begin=' + this.begin(i) + '&end=' + this.begin(i + 1) + '&paragraph=' + (i + 1));
	},
	startPlayback: function () { this.play('startPlayback', 0); },
	continuePlayback: function (i) { this.play('continuePlayback', i); },
	loadBookmark: function (i) { this.play('continuePlayback', i); },
	ParagraphFromPoint: function () {
		var p = this.paragraphs(), y = window.pageYOffset || document.body.scrollTop;
		for (var i = 0; i < p.length; i++) if (p[i].offsetTop + p[i].offsetHeight > y) return i;
		return 0;
	},
	// 0: first chapter (next only), 1: last chapter (previous only), 2: both, 3: single chapter.
	addNavigation: function (kind) {
		var links = [];
		if (kind == 1 || kind == 2) links.push(['previousChapter', '\u2190']);
		if (kind == 0 || kind == 2) links.push(['nextChapter', '\u2192']);
		for (var i = 0; i < links.length; i++) {
			var a = document.createElement('a');
			a.href = 'x-ripol-audiobook://' + links[i][0];
			a.appendChild(document.createTextNode(links[i][1]));
			a.style.margin = '1em';
			document.body.appendChild(a);
		}
	}
};
