/*
 * The note editor that QuillEditorWebView drives: a contenteditable body with the functions the
 * app calls through evaluateJavascript, reporting back through the interface registered as "qji"
 * (deltasChanged, updateCurrentFormats, editorFocused, textSelectionRect, hideTextSelectionMenu,
 * verseLinkClicked, outwardLinkClicked, newCursorBounds, updateContainerHeight). The content is
 * reported as Quill deltas: {"ops":[{"insert":..., "attributes":{...}}]}, a "\n" ending each line
 * with the line's formats.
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

/* The editor's content as Quill deltas. */
function getDeltas() {
  var ops = [];
  var blocks = [];
  (function walk(node) {
    for (var c = node.firstChild; c; c = c.nextSibling) {
      if (c.nodeType === 1 && BLOCKS.test(c.tagName) && !c.querySelector('p,div,h1,h2,h3,h4,li,blockquote')) blocks.push(c);
      else if (c.nodeType === 1 && c.tagName !== 'BR' && c.querySelector('p,div,h1,h2,h3,h4,li,blockquote')) walk(c);
      else blocks.push(c);
    }
  })(editor);
  var line = null;
  for (var i = 0; i < blocks.length; i++) {
    var b = blocks[i];
    var isBlock = b.nodeType === 1 && BLOCKS.test(b.tagName);
    var walker = document.createTreeWalker(b, NodeFilter.SHOW_TEXT, null, false);
    if (b.nodeType === 3) {
      if (b.nodeValue.length) push(ops, b.nodeValue, inlineAttributes(b));
      line = true;
    } else {
      for (var t = walker.nextNode(); t; t = walker.nextNode()) push(ops, t.nodeValue, inlineAttributes(t));
      if (b.tagName === 'BR' || isBlock) { push(ops, '\n', lineAttributes(b)); line = false; }
      else line = true;
    }
  }
  if (line !== false) push(ops, '\n', {});
  return { ops: ops };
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
  var walker = document.createTreeWalker(editor, NodeFilter.SHOW_TEXT, null, false);
  for (var t = walker.nextNode(); t; t = walker.nextNode()) {
    if (offset <= t.nodeValue.length) return { node: t, offset: offset };
    offset -= t.nodeValue.length;
  }
  return { node: editor, offset: editor.childNodes.length };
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
  var delta = null;
  try { delta = JSON.parse(text); } catch (e) { delta = null; }
  if (delta && (delta.ops || Array.isArray(delta))) editor.innerHTML = deltasToHtml(delta);
  else editor.innerHTML = text ? deltasToHtml({ ops: [{ insert: text + '\n' }] }) : '<p><br></p>';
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

editor.addEventListener('input', contentChanged);
editor.addEventListener('focus', function () { if (qji()) qji().editorFocused(); });
editor.addEventListener('keydown', function (e) {
  if ((e.ctrlKey || e.metaKey) && qji()) {
    var key = e.key.toLowerCase();
    if ('biuz'.indexOf(key) >= 0) { e.preventDefault(); qji().shortcutKeyCalled(key); }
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
