<#-- Shared frame of every wiki page: head, site links, breadcrumbs, title; plus the item table and category list the pages share. -->
<#macro page title=(currentPageTitle!"")>
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="UTF-8">
<title>${pageTitle!title}</title>
<link rel="stylesheet" href="${wikiRoot}css/custom.css">
<link rel="stylesheet" href="${wikiRoot}css/wiki.css">
<script src="${wikiRoot}js/wiki.js" defer></script>
</head>
<body data-page="${currentPage!}" data-parent="${currentPageParent!}">
<nav class="wiki-nav">
<#list [["", "home", "Home"], ["items/", "items", "Items"], ["monsters/", "monsters", "Monsters"], ["skills/", "skills", "Skills"], ["statuseffects/", "statuseffects", "Status Effects"], ["enchantments/", "enchantments", "Enchantments"], ["guide/", "guide", "Guide"]] as n>
<a href="${wikiRoot}wiki/${n[0]}"<#if (currentPage!"") == n[1] || (currentPageParent!"") == n[1]> class="active"</#if>>${n[2]}</a>
</#list>
</nav>
<#if (breadcrumbs![])?has_content>
<ol class="breadcrumbs"><#list breadcrumbs as b><li><#if b.url?has_content><a href="${b.url}">${b.title}</a><#else>${b.title}</#if></li></#list></ol>
</#if>
<main>
<h1>${title}</h1>
<#nested>
</main>
</body>
</html>
</#macro>

<#-- Items of one section: icon, linked name (with tooltip image), weight, price, then the named fields. -->
<#macro itemTable items cols=[] base="">
<#if items?has_content>
<table class="item-table">
<tr><th></th><th>Name</th><th>Weight</th><th>Price</th><#list cols as c><th>${c?cap_first}</th></#list></tr>
<#list items as i>
<#local key = i.key!i.iconKey!"">
<tr><td><#if (i.hasIcon!true) && (i.iconKey!"")?has_content><img src="images/${i.iconKey}.png" alt=""></#if></td>
<td><a class="item-link" href="${base}${key}/"<#if i.hasTooltip!false> data-tooltip="images/${key}_tooltip.png"</#if>>${i.name!key}</a></td>
<td>${i.weight!}</td><td>${i.price!}</td>
<#list cols as c><#local v = i[c]!""><td><#if v?is_sequence><#list v as b>${b.text!b}<#sep>, </#list><#else>${v}</#if></td></#list></tr>
</#list>
</table>
</#if>
</#macro>

<#-- Links to category pages, each with its icon from images/. -->
<#macro categoryList cats>
<ul class="category-list">
<#list cats as c><li><a href="${c.url}"><#if c.hasIcon!false><img src="images/${c.iconKey}.png" alt=""></#if>${c.name}</a></li></#list>
</ul>
</#macro>
