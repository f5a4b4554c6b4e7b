<?xml version="1.0" encoding="utf-8"?>
<!-- Turns a book fragment (XHTML wrapped in one <div>, "epub:" prefixes removed) into the simple
     HTML that Html.fromHtml shows, with the tags FragmentTagHandler colours:
     <vnum> verse numbers, <footnote> notes, <red> words of Jesus, <link> links, <mark> search hits. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="no"/>

  <xsl:template match="head|script|style|title"/>

  <xsl:template match="*[contains(concat(' ', @class, ' '), ' vnum ') or contains(concat(' ', @class, ' '), ' chapter-num ')]">
    <vnum><xsl:apply-templates/></vnum>
  </xsl:template>

  <xsl:template match="*[contains(concat(' ', @class, ' '), ' footnote ') or @type='footnote' or @type='noteref']">
    <footnote><xsl:apply-templates/></footnote>
  </xsl:template>

  <xsl:template match="*[contains(concat(' ', @class, ' '), ' woj ') or contains(concat(' ', @class, ' '), ' red ') or contains(concat(' ', @class, ' '), ' wj ')]">
    <red><xsl:apply-templates/></red>
  </xsl:template>

  <xsl:template match="mark|*[contains(concat(' ', @class, ' '), ' hit ')]">
    <mark><xsl:apply-templates/></mark>
  </xsl:template>

  <xsl:template match="a">
    <link><xsl:apply-templates/></link>
  </xsl:template>

  <xsl:template match="img"/>

  <xsl:template match="p|div|h1|h2|h3|h4|h5|h6|br|b|i|em|strong|u|sup|sub|ul|ol|li|blockquote|span">
    <xsl:element name="{local-name()}"><xsl:apply-templates/></xsl:element>
  </xsl:template>

  <!-- any other element: keep its text only -->
  <xsl:template match="*">
    <xsl:apply-templates/>
  </xsl:template>
</xsl:stylesheet>
