/*
 * The note editor that QuillEditorWebView drives: a contenteditable body with the functions the
 * app calls through evaluateJavascript, reporting back through the interface registered as "qji"
 * (deltasChanged, updateCurrentFormats, editorFocused, textSelectionRect, hideTextSelectionMenu,
 * verseLinkClicked, outwardLinkClicked, newCursorBounds, updateContainerHeight, shortcutKeyCalled).
 * The content is reported as one Quill delta per line, [{"ops":[{"insert":..., "attributes":{...}}],
 * "attributes":{line formats}}, ...], the form AttributedStringConverter reads. setStartText takes
 * the note's plain text, one line per "\n"; the app then replays the stored formats through the
 * add...ToStart functions, whose offsets count each line's end as one character.
 */
var editor = document.getElementById('editor');
var enhanced = document.body.getAttribute('data-enhanced') === 'true';
var seqId = 0;
var loading = true;

function qji() { return window.qji || null; }

var INLINE = { B: 'bold', STRONG: 'bold', I: 'italic', EM: 'italic', U: 'underline', S: 'strike', STRIKE: 'strike', DEL: 'strike' };
var BLOCKS = /^(P|DIV|H1|H2|H3|H4|LI|BLOCKQUOTE)$/;

function inlineAttributes(node) {
  var attrs = {};
  for (var el = node.parentNode; el && el !== editor; el = el.parentNode) {
    if (INLINE[el.tagName]) attrs[INLINE[el.tagName]] = true;
    if (el.tagName === 'SUB') attrs.script = 'sub';
    if (el.tagName === 'SUP') attrs.script = 'super';
    if (el.tagName === 'A' && el.hasAttribute('data-verse')) attrs.verse = el.getAttribute('data-verse');
    else if (el.tagName === 'A') attrs.link = el.getAttribute('href');
  }
  return attrs;
}

function lineAttributes(block) {
  var attrs = {};
  if (!block || block === editor) return attrs;
  var m = /^H([1-4])$/.exec(block.tagName);
  if (m) attrs.header = +m[1];
  if (block.tagName === 'BLOCKQUOTE' || (block.parentNode && block.parentNode.tagName === 'BLOCKQUOTE')) attrs.blockquote = true;
  if (block.tagName === 'LI') {
    var list = block.parentNode;
    attrs.list = list.tagName === 'OL' ? 'ordered' : (list.getAttribute('data-checkbox') ? (block.getAttribute('data-checked') === 'true' ? 'checked' : 'unchecked') : 'bullet');
    var indent = 0;
    for (var p = list.parentNode; p && p !== editor; p = p.parentNode) if (p.tagName === 'OL' || p.tagName === 'UL') indent++;
    if (indent) attrs.indent = indent;
  }
  return attrs;
}

function push(ops, text, attrs) {
  var op = { insert: text };
  for (var k in attrs) { op.attributes = attrs; break; }
  ops.push(op);
}

var BLOCK_SELECTOR = 'p,div,h1,h2,h3,h4,li,blockquote';

/* The editor's lines in order, each {parts: nodes holding its text, attrs: its line formats}. */
function lines() {
  var out = [], loose = null;
  (function walk(node, owner) {
    for (var c = node.firstChild; c; c = c.nextSibling) {
      var isBlock = c.nodeType === 1 && BLOCKS.test(c.tagName);
      var nested = c.nodeType === 1 && c.querySelector(BLOCK_SELECTOR);
      if (isBlock && !nested) { out.push({ parts: [c], attrs: lineAttributes(c) }); loose = null; }
      else if (nested) { loose = null; walk(c, isBlock ? c : owner); loose = null; }
      else if (c.nodeType === 1 && c.tagName === 'BR') { if (!loose) out.push({ parts: [], attrs: owner ? lineAttributes(owner) : {} }); loose = null; }
      else { if (!loose) { loose = { parts: [], attrs: owner ? lineAttributes(owner) : {} }; out.push(loose); } loose.parts.push(c); }
    }
  })(editor, null);
  return out;
}

function textNodes(line) {
  var out = [];
  function collect(n) {
    if (n.nodeType === 3) out.push(n);
    for (var c = n.firstChild; c; c = c.nextSibling) collect(c);
  }
  line.parts.forEach(collect);
  return out;
}

/* The editor's content as Quill deltas, one {"ops":[...],"attributes":{line formats}} per line. */
function getDeltas() {
  return lines().map(function (line) {
    var ops = [];
    textNodes(line).forEach(function (t) { if (t.nodeValue.length) push(ops, t.nodeValue, inlineAttributes(t)); });
    var delta = { ops: ops };
    for (var k in line.attrs) { delta.attributes = line.attrs; break; }
    return delta;
  });
}

function escapeHtml(s) {
  return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

/* Builds html from Quill deltas. */
function deltasToHtml(delta) {
  var html = '', line = '', listTag = null;
  var ops = delta.ops || delta;
  function closeList() { if (listTag) { html += '</' + listTag + '>'; listTag = null; } }
  for (var i = 0; i < ops.length; i++) {
    var op = ops[i], a = op.attributes || {};
    if (typeof op.insert !== 'string') continue;
    var parts = op.insert.split('\n');
    for (var j = 0; j < parts.length; j++) {
      if (parts[j].length) {
        var s = escapeHtml(parts[j]);
        if (a.bold) s = '<b>' + s + '</b>';
        if (a.italic) s = '<i>' + s + '</i>';
        if (a.underline) s = '<u>' + s + '</u>';
        if (a.strike) s = '<s>' + s + '</s>';
        if (a.script === 'sub') s = '<sub>' + s + '</sub>';
        if (a.script === 'super') s = '<sup>' + s + '</sup>';
        if (a.verse) s = '<a data-verse="' + a.verse + '">' + s + '</a>';
        else if (a.link) s = '<a href="' + a.link + '">' + s + '</a>';
        line += s;
      }
      if (j < parts.length - 1) {
        var content = line || '<br>';
        if (a.list) {
          var tag = a.list === 'ordered' ? 'ol' : 'ul';
          if (listTag !== tag) { closeList(); html += '<' + tag + (a.list === 'checked' || a.list === 'unchecked' ? ' data-checkbox="true"' : '') + '>'; listTag = tag; }
          html += '<li' + (a.list === 'checked' ? ' data-checked="true"' : '') + '>' + content + '</li>';
        } else {
          closeList();
          if (a.header) html += '<h' + a.header + '>' + content + '</h' + a.header + '>';
          else if (a.blockquote) html += '<blockquote>' + content + '</blockquote>';
          else html += '<p>' + content + '</p>';
        }
        line = '';
      }
    }
  }
  closeList();
  if (line) html += '<p>' + line + '</p>';
  return html;
}

function contentChanged() {
  if (loading || !qji()) return;
  seqId++;
  qji().deltasChanged(JSON.stringify(getDeltas()), seqId);
  updateContainerHeight();
}

function currentFormats() {
  var sel = document.getSelection();
  var formats = {};
  if (!sel.rangeCount) return formats;
  var node = sel.anchorNode;
  var attrs = inlineAttributes(node.nodeType === 3 ? node : (node.firstChild || node));
  for (var k in attrs) formats[k] = attrs[k];
  for (var el = node; el && el !== editor; el = el.parentNode) {
    if (el.nodeType === 1 && BLOCKS.test(el.tagName)) {
      var line = lineAttributes(el);
      for (var l in line) formats[l] = line[l];
      break;
    }
  }
  return formats;
}

function reportSelection() {
  var q = qji();
  if (!q) return;
  q.updateCurrentFormats(JSON.stringify(currentFormats()));
  var sel = document.getSelection();
  if (!sel.rangeCount) return;
  var r = sel.getRangeAt(0).getBoundingClientRect();
  q.newCursorBounds(r.left, r.right, r.top, r.bottom);
  if (sel.isCollapsed) q.hideTextSelectionMenu();
  else q.textSelectionRect(Math.round(r.left), Math.round(r.right), Math.round(r.top), Math.round(r.bottom));
}

function updateContainerHeight() {
  if (qji()) qji().updateContainerHeight(editor.scrollHeight);
}

function exec(command, value) {
  if (!enhanced) return;
  editor.focus();
  document.execCommand(command, false, value === undefined ? null : value);
  contentChanged();
  reportSelection();
}

function toggle(format, command, on) {
  if (!!currentFormats()[format] !== !!on) exec(command);
}

/* The offset-th character of the text and the text node holding it. */
function pointAt(offset) {
  var ls = lines();
  for (var i = 0; i < ls.length; i++) {
    var ts = textNodes(ls[i]);
    for (var j = 0; j < ts.length; j++) {
      if (offset <= ts[j].nodeValue.length) return { node: ts[j], offset: offset };
      offset -= ts[j].nodeValue.length;
    }
    if (offset === 0 && ls[i].parts.length) return { node: ls[i].parts[0], offset: 0 };
    offset -= 1;
  }
  return { node: editor, offset: editor.childNodes.length };
}

/* The lines that the range start..start+length touches. */
function linesIn(start, length) {
  var out = [], pos = 0;
  lines().forEach(function (line) {
    var len = 0;
    textNodes(line).forEach(function (t) { len += t.nodeValue.length; });
    if (pos < start + Math.max(length, 1) && start <= pos + len) out.push(line);
    pos += len + 1;
  });
  return out;
}

/* Calls fn with each text node of the range start..start+length, split at the range's ends. */
function eachTextIn(start, length, fn) {
  var end = start + length, pos = 0;
  lines().forEach(function (line) {
    textNodes(line).forEach(function (t) {
      var tStart = pos, a = Math.max(start, pos), b = Math.min(end, pos + t.nodeValue.length);
      pos += t.nodeValue.length;
      if (a >= b) return;
      if (b - tStart < t.nodeValue.length) t.splitText(b - tStart);
      fn(a > tStart ? t.splitText(a - tStart) : t);
    });
    pos += 1;
  });
}

/* The line as one block element of the given tag. */
function retagLine(line, tag) {
  var first = line.parts[0];
  if (!first) return null;
  var el = document.createElement(tag);
  first.parentNode.insertBefore(el, first);
  line.parts.forEach(function (part) {
    if (line.parts.length === 1 && part.nodeType === 1 && BLOCKS.test(part.tagName)) {
      while (part.firstChild) el.appendChild(part.firstChild);
      part.parentNode.removeChild(part);
    } else el.appendChild(part);
  });
  return el;
}

/* The list of the tag at the end of container, made when the last child is another one. */
function listAtEnd(container, tag, checkbox) {
  var last = container.lastElementChild;
  if (last && last.tagName === tag.toUpperCase() && !!last.getAttribute('data-checkbox') === checkbox) return last;
  var list = document.createElement(tag);
  if (checkbox) list.setAttribute('data-checkbox', 'true');
  container.appendChild(list);
  return list;
}

function selectRange(start, length) {
  var a = pointAt(start), b = pointAt(start + length);
  var range = document.createRange();
  range.setStart(a.node, a.offset);
  range.setEnd(b.node, b.offset);
  var sel = document.getSelection();
  sel.removeAllRanges();
  sel.addRange(range);
  return range;
}

function wrapRange(start, length, attribute, value) {
  var range = selectRange(start, length);
  var a = document.createElement('a');
  if (attribute) a.setAttribute(attribute, value);
  a.appendChild(range.extractContents());
  range.insertNode(a);
  contentChanged();
}

function unwrapRange(start, length) {
  var a = pointAt(start).node.parentNode;
  while (a && a !== editor && a.tagName !== 'A') a = a.parentNode;
  if (a && a !== editor) {
    while (a.firstChild) a.parentNode.insertBefore(a.firstChild, a);
    a.parentNode.removeChild(a);
    contentChanged();
  }
}

/* ---- called by the app */
function setTheme(bg, caret, text, verseLink, themeId) {
  document.body.style.backgroundColor = bg;
  editor.style.caretColor = caret;
  editor.style.color = text;
  var style = document.getElementById('theme') || document.head.appendChild(document.createElement('style'));
  style.id = 'theme';
  style.textContent = 'a[data-verse] { color: ' + verseLink + '; }';
  document.body.setAttribute('data-theme', themeId);
}
function setBaseSize(size) { editor.style.fontSize = size + 'px'; updateContainerHeight(); }
function setFontFamily(name) { editor.style.fontFamily = name; }
function setStartText(text) {
  loading = true;
  editor.innerHTML = text ? deltasToHtml({ ops: [{ insert: /\n$/.test(text) ? text : text + '\n' }] }) : '<p><br></p>';
  loading = false;
  updateContainerHeight();
  return true;
}
function setContainerHeight() { updateContainerHeight(); }
function blurFocus() { editor.blur(); }
function setBoldFormat(on) { toggle('bold', 'bold', on); }
function setItalicFormat(on) { toggle('italic', 'italic', on); }
function setUnderlineFormat(on) { toggle('underline', 'underline', on); }
function setStrikethroughFormat(on) { toggle('strike', 'strikeThrough', on); }
function setSubScriptFormat(on) { if ((currentFormats().script === 'sub') !== !!on) exec('subscript'); }
function setSuperScriptFormat(on) { if ((currentFormats().script === 'super') !== !!on) exec('superscript'); }
function setCurrentHeaderLevel(level) { exec('formatBlock', level ? 'h' + level : 'p'); }
function setBlockQuoteFormat(on) { exec('formatBlock', on ? 'blockquote' : 'p'); }
function setOrderedListFormat(on) { if ((currentFormats().list === 'ordered') !== !!on) exec('insertOrderedList'); }
function setUnorderedListFormat(on) { if ((currentFormats().list === 'bullet') !== !!on) exec('insertUnorderedList'); }
function setCheckboxListFormat(on) {
  var f = currentFormats().list;
  var isCheck = f === 'checked' || f === 'unchecked';
  if (isCheck === !!on) return;
  if (!f || f === 'ordered') exec('insertUnorderedList');
  var sel = document.getSelection();
  for (var el = sel.anchorNode; el && el !== editor; el = el.parentNode) {
    if (el.tagName === 'UL') { if (on) el.setAttribute('data-checkbox', 'true'); else el.removeAttribute('data-checkbox'); break; }
  }
  if (!on) exec('insertUnorderedList');
  contentChanged();
  reportSelection();
}
/* Replay of the stored formats after setStartText (offsets and lengths in the start text). */
function addHeaderToStart(start, length, level) {
  linesIn(start, length).forEach(function (line) { retagLine(line, 'h' + level); });
}
function addBlockQuoteToStart(start, length) {
  linesIn(start, length).forEach(function (line) { retagLine(line, 'blockquote'); });
}
function addListAttributesToStart(start, length, ordered, unordered, checked, unchecked, indent) {
  var tag = ordered ? 'ol' : 'ul', checkbox = !!(checked || unchecked);
  linesIn(start, length).forEach(function (line) {
    var li = retagLine(line, 'li');
    if (!li) return;
    if (checked) li.setAttribute('data-checked', 'true');
    var prev = li.previousElementSibling;
    var list = prev && (prev.tagName === 'OL' || prev.tagName === 'UL') && (indent > 0 || prev.tagName === tag.toUpperCase()) ? prev : null;
    if (!list) { list = document.createElement(tag); if (checkbox && !indent) list.setAttribute('data-checkbox', 'true'); li.parentNode.insertBefore(list, li); }
    for (var i = 0; i < indent; i++) list = listAtEnd(list.lastElementChild || list.appendChild(document.createElement('li')), tag, checkbox);
    list.appendChild(li);
  });
}
function addInlineAttributesToStart(start, length, bold, italic, underline, strike, superscript, subscript) {
  var tags = [[bold, 'b'], [italic, 'i'], [underline, 'u'], [strike, 's'], [superscript, 'sup'], [subscript, 'sub']];
  eachTextIn(start, length, function (node) {
    tags.forEach(function (t) {
      if (!t[0]) return;
      var el = document.createElement(t[1]);
      node.parentNode.replaceChild(el, node);
      el.appendChild(node);
      node = el;
    });
  });
}
function indentListFormat() { exec('indent'); }
function outDentListFormat() { exec('outdent'); }
function undo() { exec('undo'); }
function redo() { exec('redo'); }
function selectAllText() { editor.focus(); document.execCommand('selectAll'); reportSelection(); }
function copySelectedText() {
  var sel = document.getSelection();
  if (!sel.rangeCount || sel.isCollapsed) return { text: '', html: '' };
  var div = document.createElement('div');
  div.appendChild(sel.getRangeAt(0).cloneContents());
  return { text: sel.toString(), html: div.innerHTML };
}
function cutSelectedText() {
  var copied = copySelectedText();
  if (copied.text) { document.execCommand('delete'); contentChanged(); }
  return copied;
}
function pasteText(html) { editor.focus(); document.execCommand(enhanced ? 'insertHTML' : 'insertText', false, enhanced ? html : html.replace(/<[^>]*>/g, '')); contentChanged(); }
function setVerseLink(start, length, id) { wrapRange(start, length, 'data-verse', id); }
function removeVerseLink(start, length) { unwrapRange(start, length); }
function setOutwardLink(start, length, url) { wrapRange(start, length, 'href', url); }
function removeOutwardLink(start, length) { unwrapRange(start, length); }
function testInsertText(text) { editor.focus(); document.execCommand('insertText', false, text); contentChanged(); return JSON.stringify(getDeltas()); }
function testFormatText(start, length, bold, italic, underline, strike) {
  selectRange(start, length);
  setBoldFormat(bold); setItalicFormat(italic); setUnderlineFormat(underline); setStrikethroughFormat(strike);
  return JSON.stringify(getDeltas());
}

/* The keys that NoteEditorViewModel.shortcutKeyCalled acts on, by the names it takes. */
var SHORTCUTS = { b: 'bold', i: 'italic', u: 'underline', x: 'cut', c: 'copy', v: 'paste', z: 'undo', y: 'redo' };

editor.addEventListener('input', contentChanged);
editor.addEventListener('focus', function () { if (qji()) qji().editorFocused(); });
editor.addEventListener('keydown', function (e) {
  if ((e.ctrlKey || e.metaKey) && qji()) {
    var action = SHORTCUTS[e.key.toLowerCase()];
    if (action) { e.preventDefault(); qji().shortcutKeyCalled(action); }
  }
});
editor.addEventListener('click', function (e) {
  var el = e.target;
  while (el && el !== editor && el.tagName !== 'A' && el.tagName !== 'LI') el = el.parentNode;
  if (!el || el === editor || !qji()) return;
  if (el.tagName === 'LI') {
    if (el.parentNode.getAttribute('data-checkbox') && e.offsetX < 0) {
      el.setAttribute('data-checked', el.getAttribute('data-checked') === 'true' ? 'false' : 'true');
      contentChanged();
    }
    return;
  }
  e.preventDefault();
  var r = el.getBoundingClientRect();
  if (el.hasAttribute('data-verse')) qji().verseLinkClicked(el.getAttribute('data-verse'), Math.round(r.left), Math.round(r.right), Math.round(r.top), Math.round(r.bottom));
  else if (el.getAttribute('href')) qji().outwardLinkClicked(el.getAttribute('href'));
});
document.addEventListener('selectionchange', reportSelection);
